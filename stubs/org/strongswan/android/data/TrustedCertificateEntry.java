// Stand-in for strongSwan's org.strongswan.android.data.TrustedCertificateEntry (not published as
// an artifact): a CA certificate with its keystore alias.
package org.strongswan.android.data;

import java.security.cert.X509Certificate;

public class TrustedCertificateEntry implements Comparable<TrustedCertificateEntry> {
    private final String alias;
    private final X509Certificate cert;

    public TrustedCertificateEntry(String alias, X509Certificate cert) {
        this.alias = alias;
        this.cert = cert;
    }

    public String getAlias() {
        return alias;
    }

    public X509Certificate getCertificate() {
        return cert;
    }

    public String getSubjectPrimary() {
        return cert.getSubjectX500Principal().getName();
    }

    @Override
    public int compareTo(TrustedCertificateEntry other) {
        return getSubjectPrimary().compareToIgnoreCase(other.getSubjectPrimary());
    }

    @Override
    public String toString() {
        return getSubjectPrimary();
    }
}
