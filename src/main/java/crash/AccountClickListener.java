package crash;

/**
 * Posted on the event bus when a sign-in request (get license, auth key by access token, register
 * with an existing account) fails: the error code and the ID of the job that failed.
 */
public class AccountClickListener {
	public final int errorCode;
	public final String jobID;

	public AccountClickListener(int errorCode, String jobID) {
		this.errorCode = errorCode;
		this.jobID = jobID;
	}
}
