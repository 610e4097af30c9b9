/*
 * X509 trust manager that first asks the platform trust managers built from a given KeyStore to
 * accept a server chain. If they refuse, it retries once with the chain reordered by orderChain,
 * and it also accepts the chain when walking up signature-linked certificates from the server end
 * reaches one held in the KeyStore. A chain that is still refused has diagnostic text written to
 * the static fields, which all instances share and each failed check overwrites, and the first
 * CertificateException is rethrown. Client chains are not checked.
 */
package app.wifi.cert;

import app.log.DigestUtil;
import app.log.Logger2;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class CustomTrustManager implements X509TrustManager {
    public final KeyStore keyStore;
    public final TrustManager[] trustManagers;
    public static String certChainLog = "";
    public static String issuerCn = "";
    public static String subjectCn = "";
    public static String issuerSerial = "";

    /**
     * The platform trust managers are created once here and reused by every checkServerTrusted
     * call; the KeyStore is kept for alias lookups on the fallback path.
     */
    public CustomTrustManager(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException {
        this.keyStore = keyStore;
        Logger2.info("CustomTrustManager", "init TrustManager");
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
        trustManagerFactory.init(this.keyStore);
        this.trustManagers = trustManagerFactory.getTrustManagers();
    }

    // Orders the chain so that the root is last and each certificate is followed by its issuer.
    public static X509Certificate[] orderChain(X509Certificate[] unsorted) {
        X509Certificate[] sorted = new X509Certificate[unsorted.length];
        List<X509Certificate> certificateList = Arrays.asList(unsorted);
        int index = unsorted.length - 1;
        X509Certificate entityCert = null;
        Iterator<X509Certificate> certificateIterator = certificateList.iterator();

        // the root is the first certificate whose issuer is missing from the chain or is itself
        while (certificateIterator.hasNext()) {
            X509Certificate candidate = certificateIterator.next();
            X509Certificate tmpCert = null;
            Iterator<X509Certificate> possibleIssuerIterator = certificateList.iterator();
            while (possibleIssuerIterator.hasNext()) {
                X509Certificate possibleIssuer = possibleIssuerIterator.next();
                if (possibleIssuer.getSubjectDN().equals(candidate.getIssuerDN())) {
                    tmpCert = possibleIssuer;
                    break;
                }
            }
            if (tmpCert == null || tmpCert.equals(candidate)) {
                entityCert = candidate;
                break;
            }
        }

        // Example: input [root, leaf, intermediate] finds root first and stores it in slot 2, then
        // finds intermediate as root's child for slot 1 and leaf for slot 0, giving [leaf,
        // intermediate, root]. Slots the walk never reaches stay null.
        sorted[index] = entityCert;
        while (true) {
            X509Certificate tmpCert = null;
            Iterator<X509Certificate> childIterator = certificateList.iterator();
            while (childIterator.hasNext()) {
                X509Certificate child = childIterator.next();
                Principal subjectDn = entityCert.getSubjectDN();
                // Excluding the current certificate keeps a self-signed root from being picked as
                // its own child; the first match wins if several qualify.
                if (child.getIssuerDN().equals(subjectDn) && !child.equals(entityCert)) {
                    tmpCert = child;
                    break;
                }
            }
            entityCert = tmpCert;
            if (entityCert == null || index <= 0) {
                return sorted;
            }
            --index;
            sorted[index] = entityCert;
        }
    }

    // Returns the CN value of a distinguished name, skipping commas escaped with a backslash.
    public static String extractCn(String distinguishedName) {
        // 44 is the code of ','. An escaped comma leaves segmentStart in place, so the next
        // segment spans across it. Example: for CN=a\,b,O=x the comma at 5 is skipped, and at the
        // comma at 7 the result is a\,b with the backslash kept.
        int commaIndex = distinguishedName.indexOf(44);
        int searchStart = 0;
        int segmentStart = 0;
        String cn;
        while(true) {
            if (commaIndex < 0) {
                cn = "";
                break;
            }
            label110: {
                // A comma at index 0, or one directly after a single backslash, counts as escaped
                // and is skipped; one after two backslashes goes to the count below.
                if (commaIndex > 0 && (commaIndex != 1 || distinguishedName.charAt(commaIndex - 1) != '\\') && (commaIndex <= 1 || distinguishedName.charAt(commaIndex - 1) != '\\' || distinguishedName.charAt(commaIndex - 2) == '\\')) {
                    if (commaIndex > 1 && distinguishedName.charAt(commaIndex - 1) == '\\' && distinguishedName.charAt(commaIndex - 2) == '\\') {
                        int backslashCount = 0;

                        // Every backslash from searchStart up to the comma is counted, and an odd
                        // total marks the comma as escaped.
                        for(int position = commaIndex - 1; position >= searchStart; --position) {
                            if (distinguishedName.charAt(position) == '\\') {
                                ++backslashCount;
                            }
                        }

                        if (backslashCount % 2 != 0) {
                            break label110;
                        }
                    }

                    String segment = distinguishedName.substring(segmentStart, commaIndex);
                    String[] pair = segment.split("=");
                    // Only the key is trimmed, and the value is everything after the first '=', so
                    // CN=a=b gives a=b; CN= with nothing after it splits into one part and is not
                    // matched.
                    if (pair.length >= 2 && pair[0].trim().equals("CN")) {
                        cn = segment.substring(segment.indexOf("=") + 1);
                        break;
                    }
                    segmentStart = commaIndex + 1;
                }
            }

            searchStart = commaIndex + 1;
            commaIndex = distinguishedName.indexOf(44, searchStart);
        }

        // The text after the last separating comma has no comma to end it, so it is checked here:
        // for O=x, CN=y the loop finds nothing and this step returns y. A name without CN yields
        // an empty string.
        if (cn.equals("")) {
            String segment = distinguishedName.substring(segmentStart);
            String[] pair = segment.split("=");
            if (pair.length >= 2 && pair[0].trim().equals("CN")) {
                cn = segment.substring(segment.indexOf("=") + 1);
            }
        }

        return cn;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        String detail = "";
        CertificateException exception;
        int certIndex;
        try {
            // Every platform trust manager must accept the chain; the first refusal throws and
            // moves control to the fallback below.
            TrustManager[] trustManagerArr = this.trustManagers;
            int trustManagersLength = trustManagerArr.length;
            int trustManagerCounter = 0;
            while (trustManagerCounter < trustManagersLength) {
                ((X509TrustManager) trustManagerArr[trustManagerCounter]).checkServerTrusted(chain, authType);
                int trustManagerCounter2 = trustManagerCounter + 1;
                trustManagerCounter = trustManagerCounter2;
            }
            return;

        } catch (CertificateException certificateException) {
            exception = certificateException;
            Logger2.info("CustomTrustManager", "CertificateException");
            try {
                // The retry happens only when ordering changes the array; an already ordered chain
                // orders to an equal array, so the nested call does not retry again. If the retry
                // fails, the outer handler rethrows the first exception instead of the retry's.
                X509Certificate[] orderedChain = orderChain(chain);
                if (!Arrays.equals(chain, orderedChain)) {
                    checkServerTrusted(orderedChain, authType);
                    return;
                }
                // accept the chain if a certificate in the key store is reached from the server certificate through valid signatures
                int length2 = chain.length;
                certIndex = 0;
                while (certIndex < length2) {
                    // Example: with [leaf, intermediate, root] and only the intermediate in the
                    // KeyStore, leaf has no alias, its signature verifies against the
                    // intermediate, and the intermediate's alias is found, so the chain is
                    // accepted. A link whose signature does not verify ends the walk.
                    X509Certificate item = orderedChain[certIndex];
                    if (this.keyStore.getCertificateAlias(item) != null) {
                        return;
                    }
                    if (certIndex + 1 >= length2 || !isSignedBy(item, orderedChain[certIndex + 1])) {
                        break;
                    }
                    certIndex++;
                }
                try {
                    // Each entry holds the subject CN after SCN=, the issuer CN after ICN=, the
                    // validity start and end in epoch milliseconds after VF= and VT=, the
                    // hexadecimal serial after SN= and the SHA-1 digest of the encoded
                    // certificate, joined by "; ".
                    StringBuilder certDetailBuilder = new StringBuilder();
                    if (orderedChain.length > 0) {
                        StringBuilder certBuilder = certDetailBuilder;
                        String spacer = "";
                        for (X509Certificate cert : orderedChain) {
                            certBuilder.append(spacer).append("SCN=").append(extractCn(cert.getSubjectDN().getName())).append(", ").append("ICN=").append(extractCn(cert.getIssuerDN().getName())).append(", ").append("VF=").append(cert.getNotBefore().getTime()).append(", ").append("VT=").append(cert.getNotAfter().getTime()).append(", ").append("SN=").append(cert.getSerialNumber().toString(16)).append(", ").append("SHA1=").append(DigestUtil.digestBytes("SHA-1", cert.getEncoded()));
                            spacer = "; ";
                            Logger2.info("CustomTrustManager", "X509Certificate:" + cert.getIssuerX500Principal().toString());
                        }
                        certChainLog = certBuilder.toString();
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if (orderedChain.length > 0) {
                        // The last certificate of the ordered chain supplies issuerCn, subjectCn
                        // and issuerSerial; an issuer CN of Example Root with serial 42 gives
                        // Example Root_42, and a null serial leaves the part after _ empty.
                        X509Certificate targetCert = orderedChain[orderedChain.length - 1];
                        if (targetCert.getSerialNumber() != null) {
                            detail = targetCert.getSerialNumber().toString();
                        }
                        issuerCn = extractCn(targetCert.getIssuerDN().getName());
                        subjectCn = extractCn(targetCert.getSubjectDN().getName());
                        targetCert.getNotAfter().getTime();
                        issuerSerial = (CustomTrustManager.issuerCn + "_") + detail;
                    }
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
                Logger2.warn("CustomTrustManager", "X509Certificate chains:" + certChainLog);
                // This throw is caught by the handler below, which prints it and throws the same
                // first exception, so a refused chain surfaces the platform trust managers' error.
                throw exception;

            } catch (Exception e4) {
                e4.printStackTrace();
                throw exception;
            }
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    /**
     * Reports whether issuer's public key verifies cert's signature; a null argument or any
     * verification failure yields false instead of an exception.
     */
    private static boolean isSignedBy(X509Certificate cert, X509Certificate issuer) {
        if (cert == null || issuer == null) {
            return false;
        }
        try {
            cert.verify(issuer.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
