/*
 * Gathers identifying data about installed Android packages: names, the system flag, label,
 * version, installer, APK size, a signer fingerprint, a classes.dex digest, and whether v1 and v2
 * signature blocks are present. A context must first be stored through setContext. Every public
 * lookup reads it and lazily caches its PackageManager in shared static fields. getPackageInfo
 * drives the work: it probes once whether the APK opens as a ZipFile, then passes that choice to
 * the signer, dex and v1 readers, which otherwise use sequential ZipInputStream reads. Signer
 * fingerprints are uppercase hex SHA-1 values of public keys, joined with commas along a verified
 * chain and with semicolons between separate chains.
 */
package com.pelsavio.mars.marssdk.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class PackageParser {
    private static final String TAG = "PackageParser";

    /**
     * Lookup table for toHexString; a nibble value from 0 to 15 indexes its uppercase hex
     * character.
     */
    private static final byte[] HEX = "0123456789ABCDEF".getBytes();

    /**
     * A manifest line starting with this opens the next entry section, which ends the classes.dex
     * section in getDexDig.
     */
    private static final String NAME = "Name: ";
    /**
     * Header of the manifest section whose digest lines getDexDig reads.
     */
    private static final String DEX_NAME = "Name: classes.dex";
    /**
     * Group 1 captures the algorithm name before -Digest and group 2 the Base64 value; the greedy
     * \S* keeps hyphens, so a SHA-256-Digest line yields SHA-256.
     */
    private static final Pattern DEX_DIG_PATTERN = Pattern.compile("(\\S*)-Digest: (\\S*)");

    /**
     * Shared by every public method; until setContext is called they log and return false or null.
     */
    private static Context mContext;
    /**
     * Fetched lazily from the first context seen and kept afterwards, so a later setContext call
     * does not replace it.
     */
    private static PackageManager mPm;

    /**
     * Returns the 40-character uppercase hex SHA-1 of the bytes, or null if the digest cannot be
     * computed.
     */
    private static String getSha1(byte[] input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(input);
            return toHexString(md.digest());
        } catch (Exception e) {
            Log.e(TAG, "exception:", e);
        }
        return null;
    }

    /**
     * Hashes each encoded key in order and joins the hashes with commas, so three keys give
     * "H1,H2,H3" and an empty list gives an empty string.
     */
    private static String getPubkeySha1List(List<byte[]> input) {
        String result = null;
        StringBuilder sbPKS = null;
        try {
            sbPKS = new StringBuilder();
            for (int i = 0; i < input.size(); i++) {
                sbPKS.append(getSha1(input.get(i)));
                if (i != input.size() - 1)
                    sbPKS.append(",");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Retrieve public key sha1 list failed", ex);
        }

        if (sbPKS != null)
            result = sbPKS.toString();

        return result;
    }

    /**
     * Turns certificates into a fingerprint string: null for null or empty input, the bare key
     * hash for one certificate, otherwise comma-joined groups of keys that form signed runs,
     * deduplicated, sorted and joined with semicolons. On an exception partway through it returns
     * whatever was already appended, normally an empty string.
     */
    private static String getPubkeyString(Certificate[] input) {
        String result = null;
        StringBuilder sbPKS = null;
        try {
            sbPKS = new StringBuilder();
            if (input == null || input.length == 0)
                return null;

            int count = input.length;

            if (count == 1)
                return getSha1(input[0].getPublicKey().getEncoded());

            List<byte[]> pubKeyList = new ArrayList<>();
            List<String> pksList = new ArrayList<>();

            // The first certificate always opens the first group.
            pubKeyList.add(input[0].getPublicKey().getEncoded());

            //Loop to check the chain and build sha1 list
            for(int i=0; i<input.length-1; i++) {
                // Only each certificate and its right neighbour are compared; for [A, B, C] where
                // B signed A but C did not sign B, the groups are "h(A),h(B)" and "h(C)".
                if(verifyCert(input[i], input[i+1])) {
                    // A certificate repeated next to itself verifies against its own key but adds
                    // no second hash.
                    if(!input[i].equals(input[i+1])) {
                        pubKeyList.add(input[i+1].getPublicKey().getEncoded());
                    }
                } else {
                    // Child key's sha1 not signed by parent,
                    // exclude it from pks list.
                    // Add it as cross cert again
                    // since if there is cross cert,
                    // it should be pks of another chain
                    String sha1List = getPubkeySha1List(pubKeyList);
                    if (! pksList.contains(sha1List)) {
                        pksList.add(sha1List);
                    }
                    // The child that failed verification starts a fresh group, so its key leads
                    // the next run.
                    pubKeyList.clear();
                    pubKeyList.add(input[i+1].getPublicKey().getEncoded());
                }
            }

            // The last open group is never closed inside the loop, so it is added here, again
            // skipping an identical string.
            if(pubKeyList.size() > 0) {
                String sha1Fnl = getPubkeySha1List(pubKeyList);
                if (! pksList.contains(sha1Fnl)) {
                    pksList.add(sha1Fnl);
                }
            }

            String[] sorted = new String[pksList.size()];
            pksList.toArray(sorted);

            // Support multi-csc pk list sort
            if(sorted.length > 1) {
                // Groups are ordered by plain String comparison of their leading hash, so the
                // output does not depend on signer order; Arrays.sort on objects is stable, so
                // groups with equal leading hashes keep their relative order.
                Arrays.sort(sorted, new Comparator<String>() {
                    @Override
                    public int compare(final String o1, final String o2) {
                        String key1 = o1;
                        String key2 = o2;

                        // If it is a list, we only need compare first leaf cert
                        if(o1.contains(",")) {
                            key1 = o1.split(",")[0];
                        }

                        if(o2.contains(",")) {
                            key2 = o2.split(",")[0];
                        }

                        return key1.compareTo(key2);
                    }
                });
            }

            // Semicolons separate groups, with none after the last, for example "H1,H2;H3".
            for(int i=0;i<sorted.length;i++){
                sbPKS.append(sorted[i]);
                if(i!=sorted.length-1)
                    sbPKS.append(";");
            }

        } catch (Exception ex) {
            Log.e(TAG, "Retrieve public key string failed", ex);
        }

        if (sbPKS != null)
            result = sbPKS.toString();

        return result;
    }

    /**
     * Returns the classes.dex digest in uppercase hex. It uses the SHA1 or SHA-256 value declared
     * in META-INF/MANIFEST.MF when present, and otherwise a SHA-1 computed over classes.dex
     * itself. canUseZF selects random-access ZipFile reads or a sequential ZipInputStream scan.
     * Null input gives null, and an exception in the fallback leaves null.
     */
    private static String getDexDig(File inputApk, boolean canUseZF){
        String result = null;
        ZipFile zzf = null;
        ZipInputStream zzi = null;
        FileInputStream fil = null;

        if(inputApk == null)
            return null;

        // Both stay empty unless a digest line is decoded; strAlgo decides below whether strDex
        // can be returned.
        String strDex = "";
        String strAlgo = "";
        LineNumberReader lineIn = null;
        try{
            try{
                if(canUseZF){
                    zzf = new ZipFile(inputApk);
                    ZipEntry dexEntry = zzf.getEntry("META-INF/MANIFEST.MF");
                    ZipEntry dexCSF = zzf.getEntry("classes.dex");
                    // In ZipFile mode the manifest is read only when classes.dex is also an entry.
                    if(dexEntry != null && dexCSF!= null){
                        lineIn = new LineNumberReader(new InputStreamReader(zzf.getInputStream(dexEntry)));
                    }
                }else{
                    fil = new FileInputStream(inputApk);
                    zzi = new ZipInputStream(fil);
                    ZipEntry ze = null;

                    // The stream is left positioned at the manifest entry, so the reader built
                    // next consumes exactly that entry's bytes.
                    while((ze = zzi.getNextEntry()) != null){
                        if(ze.getName().equals("META-INF/MANIFEST.MF")){
                            break;
                        }
                    }
                    // When the scan runs out, ze is null and no reader is built, which leads to
                    // the fallback hash.
                    if(ze != null)
                        lineIn = new LineNumberReader(new InputStreamReader(zzi));
                }

                if(lineIn != null) {
                    boolean dexDigFound = false;

                    String lineString;
                    // Lines before the classes.dex section are skipped; inside it, the first
                    // digest line that decodes to bytes is used, and the next Name: line ends the
                    // search.
                    while ((lineString = lineIn.readLine()) != null) {
                        if (dexDigFound == false) {
                            if (lineString.startsWith(DEX_NAME)) {
                                dexDigFound = true;
                            }
                        } else {
                            if (lineString.startsWith(NAME)) {
                                break;
                            }
                            Matcher matcher = DEX_DIG_PATTERN.matcher(lineString);
                            if(matcher != null && matcher.find()) {
                                String algo = matcher.group(1);
                                String digest = matcher.group(2);
                                strAlgo = algo;
                                // A longer digest, such as a SHA-256 value of 44 Base64
                                // characters, can pass a manifest line's 72-byte limit and
                                // continue on the next line, which begins with a space that trim
                                // removes.
                                if(algo != null && (!algo.equalsIgnoreCase("SHA1") && !algo.equalsIgnoreCase("MD5"))) {
                                    lineString = lineIn.readLine();// read nextline
                                    if (lineString != null && !lineString.contains("Digest"))//if digest string break into two line
                                        digest += lineString.trim();
                                }
                                // An undecodable value throws and is caught below, which clears
                                // strAlgo and forces the fallback.
                                byte[] b64 = Base64.decode(digest, Base64.DEFAULT);
                                // An empty decode keeps scanning the following lines of the
                                // section.
                                if(b64.length>0)
                                {
                                    strDex = toHexString(b64);
                                    break;
                                }
                            }
                        }
                    }
                }
            }catch(Exception e){
                Log.e(TAG,"Exception:",e);
                // Clearing the algorithm makes the check below reject any partial result.
                strAlgo = "";
            }

            // Only the manifest was needed from this stream; the fallback opens a new one when it
            // needs classes.dex.
            if(zzi != null)
                zzi.close();

            // Only SHA1 and SHA-256 manifest digests are returned as they are; an MD5 digest or no
            // digest sends the code on to hash classes.dex.
            if(strDex.length() != 0 && strAlgo.length() != 0
                    && (strAlgo.equalsIgnoreCase("SHA1") || strAlgo.equalsIgnoreCase("SHA-256"))) {
                result = strDex;
            } else {
                // No usable digest in the manifest, hash classes.dex directly
                InputStream dexs = null;
                if(!canUseZF){
                    if(zzi != null){
                        zzi.close();
                        zzi = null;
                    }
                    if(fil != null)
                        fil.close();
                    // A ZipInputStream cannot rewind, so a fresh one is opened at the start of the
                    // file to reach classes.dex.
                    zzi = new ZipInputStream(new FileInputStream(inputApk));
                    ZipEntry ze = null;
                    while((ze = zzi.getNextEntry()) != null){
                        if(ze.getName().equals("classes.dex")){
                            dexs = zzi;   //get dex entry input stream from zip inputstream
                            break;
                        }
                    }
                }else if(zzf != null){
                    // In ZipFile mode zzf is still open from the manifest step and is reused.
                    ZipEntry dexEntry = zzf.getEntry("classes.dex");
                    if(dexEntry != null)
                        dexs = zzf.getInputStream(dexEntry);
                }

                // The dex bytes are hashed in 2048-byte chunks into a 40-character hex SHA-1,
                // while a SHA-256 manifest digest gives 64 characters.
                if(dexs != null) {
                    MessageDigest md = MessageDigest.getInstance("SHA1");
                    byte data[] = new byte[2048];
                    int count;
                    while ((count = dexs.read(data)) > 0) {
                        md.update(data, 0, count);
                    }
                    byte[] sha1 = md.digest();
                    if (sha1.length > 0)
                        result = toHexString(sha1);
                    else
                        result = strDex;
                } else {
                    // Without a classes.dex entry, the method returns whatever strDex holds, for
                    // example the hex of an MD5 manifest digest or an empty string.
                    result = strDex;
                }
            }
        }catch(Exception e){
            Log.e(TAG,"Exception:",e);
            Log.e(TAG,"not a real apk file:"+ inputApk);
        }
        finally{
            // Every handle opened on any path is closed here; close failures are only logged.
            if(lineIn != null) {
                try {
                    lineIn.close();
                } catch (IOException ie) {
                    Log.e(TAG,"Exception:",ie);
                }
            }
            if(zzf !=null){
                try{
                    zzf.close();
                } catch (IOException e) {
                    Log.e(TAG,"Exception:",e);
                }
            }
            if(zzi !=null){
                try{
                    zzi.close();
                } catch (IOException e) {
                    Log.e(TAG,"Exception:",e);
                }
            }
        }

        return result;
    }

    /**
     * Refines the package manager fingerprint with the certificate chains stored in the APK's
     * META-INF signature blocks. The package manager value is kept when it is null, empty or
     * already holds a chain. It is also kept when the block count differs from the signer group
     * count, when a chain leaf matches no signer, when a signer is left unmatched, or on any
     * exception.
     */
    private static String getPubkeySha1FromFile(File inputApk, Signature[] inputSig, boolean canUseZF){
        String result = null;
        String strPubkeySha1 = null;

        strPubkeySha1 = getPubkeySha1(inputSig);

        ZipFile zf = null;
        int remainCount = 0;

        try{
            // A comma means the signatures already formed a verified chain, so the blocks have
            // nothing to add.
            if(strPubkeySha1 == null || strPubkeySha1.contains(",") || strPubkeySha1.length() == 0)
                return strPubkeySha1;

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            //Build certchain from signature

            ArrayList<Certificate> pksList = new ArrayList<>();
            // One certificate per signature; each is consumed below when a block's leaf equals it.
            for(Signature sig : inputSig){
                try(ByteArrayInputStream bais = new ByteArrayInputStream(sig.toByteArray())) {
                    Certificate cert = cf.generateCertificate(bais);
                    pksList.add(cert);
                }
            }

            String[] pksSHA1Str = strPubkeySha1.split(";");
            ArrayList<ZipEntry> entries = new ArrayList<ZipEntry>();

            // Signature blocks are entries under META-INF/ whose names end in .RSA, .DSA or .EC;
            // both modes collect them with this test.
            if(canUseZF) {
                zf = new ZipFile(inputApk);
                java.util.Enumeration enu = zf.entries();
                while(enu.hasMoreElements()){
                    ZipEntry entry = (ZipEntry) enu.nextElement();
                    String zipEntryName = entry.getName();
                    if(zipEntryName.endsWith(".RSA") || zipEntryName.endsWith(".DSA") || zipEntryName.endsWith(".EC")) {
                        if(zipEntryName.startsWith("META-INF/"))
                            entries.add(entry);
                    }
                }
            } else {
                FileInputStream fis = new FileInputStream(inputApk);
                try(ZipInputStream zin = new ZipInputStream(fis)) {
                    ZipEntry ze;
                    while((ze = zin.getNextEntry()) != null){
                        String zipEntryName = ze.getName();
                        if(zipEntryName.endsWith(".RSA") || zipEntryName.endsWith(".DSA") || zipEntryName.endsWith(".EC")){
                            if(zipEntryName.startsWith("META-INF/"))
                                entries.add(ze);
                        }
                    }
                } finally {
                    fis.close();
                }
            }

            // Each semicolon-separated signer group must pair with one block; one signer and two
            // blocks skips the comparison and keeps the package manager value.
            if(pksSHA1Str.length == entries.size()){

                ArrayList<CertPath> certPathList1 = new ArrayList<CertPath>();

                if(canUseZF){
                    for(Iterator iterator = entries.iterator(); iterator.hasNext();){
                        ZipEntry entry = (ZipEntry)iterator.next();
                        try(InputStream is = zf.getInputStream(entry);
                            BufferedInputStream bis = new BufferedInputStream(is)) {
                            // Each block is parsed as a PKCS #7 structure into an ordered
                            // certificate path.
                            CertPath path1 = cf.generateCertPath(bis, "PKCS7");
                            certPathList1.add(path1);
                        }
                    } // end of for
                } else {
                    // A ZipInputStream cannot return to the collected entries, so the archive is
                    // walked again and a path is built at each signature block.
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(inputApk));
                    try(ZipInputStream zin = new ZipInputStream(bis)) {
                        ZipEntry ze;
                        while ((ze = zin.getNextEntry()) != null) {
                            String zipEntryName = ze.getName();
                            if (zipEntryName.endsWith(".RSA") || zipEntryName.endsWith(".DSA") || zipEntryName.endsWith(".EC")) {
                                if (zipEntryName.startsWith("META-INF/")) {
                                    CertPath path1 = cf.generateCertPath(bis);
                                    certPathList1.add(path1);
                                }
                            }
                        }
                    } finally {
                        bis.close();
                    }
                }

                // Collects one fingerprint per matched block, joined with semicolons in the order
                // the paths were read.
                String strChainPks = "";
                boolean chainMatched = true;
                // Loop to check the chain
                for(CertPath path : certPathList1){
                    // Sorting leaf first makes chain.get(0) the certificate compared with the
                    // signers; a chain that fails verification comes back null and is skipped
                    // without changing chainMatched.
                    List<Certificate> chain = SortCertChain((List<Certificate>)path.getCertificates());
                    if(chain == null || chain.size()==0) {
                        continue;
                    }
                    // Reset for each path and set again only when its leaf equals a signer
                    // certificate that is still unclaimed.
                    chainMatched = false;
                    for(int i = 0; i<pksList.size();i++){
                        // Remove first cert matched from list
                        if(pksList.get(i).equals(chain.get(0))) {
                            // Removing the matched signer stops a second block from claiming the
                            // same certificate.
                            pksList.remove(i);
                            Certificate[] pk = new Certificate[chain.size()];
                            chain.toArray(pk);
                            if(strChainPks.length() == 0)
                                strChainPks = getPubkeyString(pk);
                            else
                                strChainPks += ";" + getPubkeyString(pk);
                            chainMatched = true;
                            break;
                        }
                    }
                    // A chain whose leaf matches no signature cert keeps the package manager result
                    if(!chainMatched)
                        break;
                }

                // Success needs no unmatched path and every signer certificate consumed; with two
                // signers and one usable block, one signer remains and the package manager value
                // is kept.
                remainCount = pksList.size();
                if(chainMatched && remainCount == 0){
                    result = strChainPks;
                } else {
                    result = strPubkeySha1;
                }
            } else {
                result = strPubkeySha1;
            }

        } catch(Exception e){
            Log.e(TAG,"Cannot get PKSha1 from file :"+ inputApk);
            result = strPubkeySha1;
        } finally {
            if(zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception:", e);
                }
            }
        }
        return result;
    }

    /**
     * Parses each signature's bytes as an X.509 certificate in input order; empty input or any
     * parse failure returns null instead of a partial array.
     */
    private static Certificate[] getCertFromSig(Signature[] inputSig){
        if(inputSig == null || inputSig.length == 0)
            return null;

        Certificate[] result = null;

        try{
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            result = new Certificate[inputSig.length];
            int i = 0;
            for(Signature sig : inputSig){
                try(ByteArrayInputStream bais = new ByteArrayInputStream(sig.toByteArray())) {
                    Certificate cert = cf.generateCertificate(bais);
                    result[i++] = cert;
                }

            }

        }catch(Exception e){
            Log.e(TAG, "Get Cert From Sig failed.");
            return null;
        }

        return result;
    }

    //get PKSha1 from PackageManager
    private static String getPubkeySha1(Signature[] inputSig){


        // Builds the fingerprint from the signatures alone, so a chain appears only when the
        // signatures themselves include issuer certificates; null when nothing can be parsed.
        String result = null;

        Certificate[] pk = getCertFromSig(inputSig);
        if(pk == null || pk.length==0)
            return null;

        result = getPubkeyString(pk);

        return result;
    }

    /**
     * Orders a certificate list leaf first by linking issuer and subject names, then checks that
     * each certificate is signed by the next. A null list or one of zero or one certificate comes
     * back unchanged; a failed check or an exception gives null. Certificates that link to neither
     * end are dropped.
     */
    private static List<Certificate> SortCertChain(List<Certificate> input){
        List<Certificate> result = input;
        try{
            if(input != null && input.size() > 1){
                ArrayList<Certificate> certs = new ArrayList<Certificate>(input);
                result = new ArrayList<Certificate>();
                result.add(certs.get(0));//set fisrt chain is leaf cert
                certs.remove(0);
                int listSize;
                // Each pass adds at most one certificate, either above the top when the top's
                // issuer equals its subject or below the bottom when its issuer equals the
                // bottom's subject; a pass that adds nothing ends the loop. For [B, A, C] with A
                // issued by B and B by C, the passes give [A, B] and then [A, B, C].
                do{
                    X509Certificate firstCert = (X509Certificate)result.get(0);
                    X509Certificate lastCert = (X509Certificate) result.get(result.size() - 1);
                    listSize = certs.size();
                    for(int i = 0; i < certs.size(); i++)
                    {
                        X509Certificate cert = (X509Certificate)certs.get(i);
                        if(lastCert.getIssuerDN().equals(cert.getSubjectDN()))
                        {
                            result.add(cert);
                            certs.remove(i);
                            break;
                        }else if(cert.getIssuerDN().equals(firstCert.getSubjectDN()))
                        {
                            result.add(0, cert);
                            certs.remove(i);
                            break;
                        }
                    }
                }while(listSize != certs.size());

                // Each certificate must verify with its successor's public key; the top of the
                // chain is not checked against anything.
                for (int i = 0; i < result.size() - 1; i++) {
                    //verify first
                    if(!verifyCert(result.get(i), result.get(i + 1))) {
                        return null;
                    }
                }
            }
        }catch(Exception e){
            Log.e(TAG, "Get sorted chain failed,cert count="+input.size());
            result = null;
        }
        return result;
    }

    /**
     * True only when cert's signature verifies with parent's public key; a null argument or any
     * verification error gives false.
     */
    private static boolean verifyCert(Certificate cert, Certificate parent){

        if(cert == null || parent == null)
            return false;

        PublicKey pk = parent.getPublicKey();
        try{
            cert.verify(pk);
            return true;
        }catch(Exception e){
            Log.e(TAG, "Verify Cert failed:", e);
        }

        return false;
    }

    /**
     * Writes two uppercase hex characters per byte, high nibble first. Masking with 0xF keeps
     * negative bytes in range: for -1, that is 0xFF, the shift gives -1 and the mask gives 15, so
     * the pair is "FF". Null input is caught and returns null; an empty array returns an empty
     * string.
     */
    private static String toHexString(byte[] input){
        String result = null;
        byte[] buffer = null;
        try{
            buffer = new byte[input.length << 1];
            for (int i = 0; i < input.length; ++i) {
                buffer[(i << 1)] = HEX[((input[i] >> 4) & 0xF)];
                buffer[(i << 1) + 1] = HEX[(input[i] & 0xF)];
            }
        }catch(Exception e){
            Log.e(TAG,"convert to hex string failed:", e);
        }
        if(buffer != null)
            result = new String(buffer);

        return result;
    }

    /**
     * Reports whether the file opens as a ZipFile and closes it at once; the answer only selects
     * the reading mode for the other helpers.
     */
    private static Boolean canLoadWithZipFile(File inputApk) {

        try (ZipFile embededZf = new ZipFile(inputApk)) {
            return Boolean.TRUE;
        } catch(Exception e){
            Log.e(TAG, "Can not Load With Zip File:" + inputApk);
            return Boolean.FALSE;
        }

    }

    /**
     * Must be called before the lookups below; the stored context supplies the cached
     * PackageManager.
     */
    public static void setContext(Context context){
        mContext = context;
    }

    /**
     * True only when the package is found and its flags include FLAG_SYSTEM; a missing context, an
     * unknown name or any other failure gives false.
     */
    public static boolean checkIsSystemApp(String package_name) {
        try {
            if (mContext == null) {
                Log.e(TAG, "Context is null");
                return false;
            }
            if (mPm == null)
                mPm = mContext.getPackageManager();
            ApplicationInfo ai = mPm.getApplicationInfo(package_name, 0);

            int mask = ApplicationInfo.FLAG_SYSTEM;
            if ((ai.flags & mask) != 0){
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returns every installed package name followed by a semicolon, for example "a.b;c.d;". An
     * empty list gives an empty string, and a missing context or a failure gives null.
     */
    public static String getAllInstalledPackageName() {
        String pkgStr = null;
        try {
            if (mContext == null) {
                Log.e(TAG, "Context is null");
                return pkgStr;
            }

            if (mPm == null)
                mPm = mContext.getPackageManager();

            List<android.content.pm.PackageInfo> mPackages = mPm.getInstalledPackages(0);
            StringBuilder sb = new StringBuilder();
            for (android.content.pm.PackageInfo mInfo : mPackages) {
                sb.append(mInfo.applicationInfo.packageName);
                sb.append(";");
            }
            pkgStr = sb.toString();
        }catch (Resources.NotFoundException rnfe) {
            Log.e(TAG,"exception:", rnfe);
        } catch(Exception e) {
            Log.e(TAG,"Runtime issue:", e);
        }
        return pkgStr;
    }

    /**
     * Returns the package's ApplicationInfo fetched with no extra flags, or null without a context
     * or when the lookup fails.
     */
    public static ApplicationInfo getApplicationInfo(String package_name) {
        ApplicationInfo ai = null;
        try {
            if (mContext == null) {
                Log.e(TAG, "Context is null");
                return null;
            }
            if (mPm == null)
                mPm = mContext.getPackageManager();
            if (mPm != null)
                ai = mPm.getApplicationInfo(package_name, 0);
        } catch (Exception ne) {
            Log.e(TAG,"Runtime issue:", ne);
        }
        return ai;
    }

    /**
     * Collects the package's details into this module's PackageInfo record. An unknown package
     * leaves the result null. A failure after the record is created returns it with only the
     * fields set so far, since the steps run in a fixed order.
     */
    public static PackageInfo getPackageInfo(String InstallPkgName) {
        android.content.pm.PackageInfo mInfo = null;
        PackageInfo mPkgInfo = null;
        try{
            if (mContext == null) {
                Log.e(TAG, "Context is null");
                return null;
            }

            if (mPm == null)
                mPm = mContext.getPackageManager();

            int sdkVer = android.os.Build.VERSION.SDK_INT;
            // From Android P the signing certificates come from signingInfo, so the matching flag
            // must be requested; older releases fill signatures instead.
            if(sdkVer >= Build.VERSION_CODES.P)
            {
                int flags = PackageManager.GET_SIGNING_CERTIFICATES;
                mInfo = mPm.getPackageInfo(InstallPkgName, flags);
            }
            else
            {
                int flags = PackageManager.GET_SIGNATURES;
                mInfo = mPm.getPackageInfo(InstallPkgName, flags);
            }

            mPkgInfo = new PackageInfo();

            mPkgInfo.setPkgName(mInfo.packageName);
            // An empty name is only logged, and filling continues.
            if(mPkgInfo.getPkgName().length()==0){
                Log.e(TAG,"Cannot get package from [" + InstallPkgName+"]");
            }

            String dumpLabel = mInfo.applicationInfo.loadLabel(mPm).toString();
            mPkgInfo.setAppLabel(dumpLabel);

            mPkgInfo.setVersionCode(mInfo.versionCode);
            mPkgInfo.setVersionName(mInfo.versionName);

            File inputApk = new File(mInfo.applicationInfo.sourceDir);
            // Probed once and shared, so the signer, dex and v1 readers use the same reading mode.
            Boolean useZipFile = canLoadWithZipFile(inputApk);

            Signature[] sigs = null;
            // The field read here must match the flag requested above, because the other one is
            // not filled.
            if (sdkVer >= Build.VERSION_CODES.P)
                sigs = mInfo.signingInfo.getApkContentsSigners();
            else
                sigs = mInfo.signatures;

            String pubkeysha1 = getPubkeySha1FromFile(inputApk, sigs, useZipFile);
            mPkgInfo.setPubkeySha1(pubkeysha1);

            String dexsha1 = getDexDig(inputApk, useZipFile);
            mPkgInfo.setDexSha1(dexsha1);

            // Size is the byte length of the base APK at sourceDir; a value of 0 is only logged.
            mPkgInfo.setSize(inputApk.length());

            if (mPkgInfo.getSize() == 0L) {
                Log.e(TAG, "Get package size 0 from [" + InstallPkgName+"]");
            }

            // From Android R the installer comes from InstallSourceInfo, and older releases use
            // getInstallerPackageName; either way the installer may stay null.
            if (sdkVer >= Build.VERSION_CODES.R) {
                InstallSourceInfo install = mPm.getInstallSourceInfo(mInfo.packageName);
                if (install != null)
                    mPkgInfo.setPkgInstaller(install.getInstallingPackageName());
            } else {
                String installer = mPm.getInstallerPackageName(mInfo.packageName);
                mPkgInfo.setPkgInstaller(installer);
            }

            mPkgInfo.setV2Sign(ApkSignatureSchemeV2.hasSignature(mInfo.applicationInfo.sourceDir));

            mPkgInfo.setV1Sign(hasV1Sign(inputApk,useZipFile));

        }catch(android.content.pm.PackageManager.NameNotFoundException rnfe){
            Log.e(TAG,"exception:", rnfe);
        }catch(Exception e){
            Log.e(TAG,"Runtime issue:", e);
        }
        return mPkgInfo;
    }

    // Return true when a V1 signature block is found under META-INF/,
    // or when the APK cannot be opened at all.
    // Return false when no V1 signature block is found
    // or reading the entries fails.

    private static boolean hasV1Sign(File inputApk,boolean canUseZF){
        boolean result = true;

        if(canUseZF) {

            try {
                java.util.zip.ZipFile zf = new ZipFile(inputApk);
                try {
                    java.util.Enumeration enu = zf.entries();
                    result = false;
                    while (enu.hasMoreElements()) {
                        java.util.zip.ZipEntry entry = (java.util.zip.ZipEntry) enu.nextElement();
                        String zipEntryName = entry.getName();
                        // Uses the same signature block test as getPubkeySha1FromFile: an entry
                        // under META-INF/ ending in .RSA, .DSA or .EC.
                        if (zipEntryName.endsWith(".RSA") || zipEntryName.endsWith(".DSA") || zipEntryName.endsWith(".EC")) {
                            if (zipEntryName.startsWith("META-INF/")) {
                                result = true;
                                break;
                            }
                        }
                    }
                } finally {
                    zf.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "Cannot load with ZipFile:" + inputApk);
            }
        } else {
            // Use ZipInputStream to check v1 sign
            try{
                FileInputStream fis = new FileInputStream(inputApk);
                result = false;
                try{
                    try(ZipInputStream zin = new ZipInputStream(fis)) {
                        ZipEntry ze;
                        while ((ze = zin.getNextEntry()) != null) {
                            String zipEntryName = ze.getName();
                            if (zipEntryName.endsWith(".RSA") || zipEntryName.endsWith(".DSA") || zipEntryName.endsWith(".EC")) {
                                if (zipEntryName.startsWith("META-INF/")) {
                                    result = true;
                                    break;
                                }
                            }
                        }
                    } finally{
                        fis.close();
                    }
                } catch(Exception ie){
                    Log.e(TAG,"Cannot load with ZipInputStream:" + inputApk);
                }

            }catch (Exception fe){
                Log.e(TAG,"Cannot load with ZipInputStream:" + inputApk);
            }
        }

        return result;
    }

}
