/*
 * Holds a signer's subject and serial; its string form is the subject alone.
 */
package security.scan;

import java.math.BigInteger;

public final class SignerInfo {
	public String subject;
	public BigInteger serial;
	@Override
	public final String toString() {
		return this.subject;
	}
}
