/*
 * Holds a certificate's subject, issuer, key usage and serial, and prints as subject@issuer, with
 * missing parts shown as null.
 */
package security.scan;

import java.math.BigInteger;

public final class CertIdentity {
	public String subject;


	public String issuer;
	public int keyUsage;
	public BigInteger serial;

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(subject);
		sb.append("@");
		sb.append(issuer);
		return sb.toString();
	}
}
