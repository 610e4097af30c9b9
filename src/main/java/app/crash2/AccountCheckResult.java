package app.crash2;

/**
 * Posted on the event bus when a license query for an account finishes: whether the account
 * already holds a full license (BizType "F"), whether its license can be transferred to this
 * device, the id of the job that asked, and the TMMS and Ti licenses available to it. Callers read
 * the fields under their own names.
 */
public final class AccountCheckResult {

    public final boolean isFullLicense;
    public final boolean isRegistered;
    public final boolean activated;
    public final boolean error;

    public final boolean isTransferable;
    public final boolean hasAccount;
    public final boolean hasExistingLicense;
    public final boolean success;

    public final String jobId;
    public final String requestId;
    public final String tag;

    public final String primaryKey;
    public final String licenseKey;

    public final String secondaryKey;
    public final String authKey;

    public AccountCheckResult(boolean isFullLicense, boolean isTransferable, String jobId,
            String availableTmmsLicense, String availableTiLicense) {
        this.isFullLicense = isFullLicense;
        this.isRegistered = isFullLicense;
        this.activated = isFullLicense;
        this.error = isFullLicense;
        this.isTransferable = isTransferable;
        this.hasAccount = isTransferable;
        this.hasExistingLicense = isTransferable;
        this.success = isTransferable;
        this.jobId = jobId;
        this.requestId = jobId;
        this.tag = jobId;
        this.primaryKey = availableTmmsLicense;
        this.licenseKey = availableTmmsLicense;
        this.secondaryKey = availableTiLicense;
        this.authKey = availableTiLicense;
    }
}
