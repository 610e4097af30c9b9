// Stand-in for strongSwan's org.strongswan.android.logic.TrustedCertificateManager (not published
// as an artifact): loads the device's CA certificates from the "AndroidCAStore" keystore, split into
// system ("system:" aliases) and user-installed ("user:" aliases) ones.
package org.strongswan.android.logic;

import android.util.Log;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

public class TrustedCertificateManager {
    public enum TrustedCertificateSource {
        SYSTEM("system:"),
        USER("user:"),
        LOCAL("local:");

        private final String prefix;

        TrustedCertificateSource(String prefix) {
            this.prefix = prefix;
        }

        public String getPrefix() {
            return prefix;
        }
    }

    private static final TrustedCertificateManager INSTANCE = new TrustedCertificateManager();
    private Hashtable<String, X509Certificate> certificates = new Hashtable<>();
    private boolean loaded;

    public static TrustedCertificateManager getInstance() {
        return INSTANCE;
    }

    /** Forgets the loaded certificates, so the next load() reads the keystore again. */
    public synchronized TrustedCertificateManager reset() {
        loaded = false;
        certificates = new Hashtable<>();
        return this;
    }

    public synchronized TrustedCertificateManager load() {
        if (loaded) {
            return this;
        }
        Hashtable<String, X509Certificate> certs = new Hashtable<>();
        try {
            // Only the AndroidCAStore keystore is read, so getCACertificates(LOCAL) always returns
            // an empty table in this stub, unlike strongSwan, which also loads its own local
            // certificate store under "local:" aliases.
            KeyStore store = KeyStore.getInstance("AndroidCAStore");
            store.load(null, null);
            Enumeration<String> aliases = store.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                Certificate cert = store.getCertificate(alias);
                if (cert instanceof X509Certificate) {
                    certs.put(alias, (X509Certificate) cert);
                }
            }
        } catch (Exception e) {
            Log.w("TrustedCertManager", "CA keystore not available: " + e);
        }
        certificates = certs;
        loaded = true;
        return this;
    }

    public synchronized Hashtable<String, X509Certificate> getAllCACertificates() {
        return new Hashtable<>(certificates);
    }

    public synchronized Hashtable<String, X509Certificate> getCACertificates(TrustedCertificateSource source) {
        Hashtable<String, X509Certificate> out = new Hashtable<>();
        for (String alias : certificates.keySet()) {
            if (alias.startsWith(source.getPrefix())) {
                out.put(alias, certificates.get(alias));
            }
        }
        return out;
    }

    public synchronized X509Certificate getCACertificateFromAlias(String alias) {
        return certificates.get(alias);
    }
}
