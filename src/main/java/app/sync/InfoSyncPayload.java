/*
 * Serializable carrier of the four strings built and read by InfoSyncHandler.
 */
package app.sync;

import java.io.Serializable;

public final class InfoSyncPayload implements Serializable {
   public String  packageName;
    public String  hashedPassword;
    public String superKey;
    public String hashedAccount;
}
