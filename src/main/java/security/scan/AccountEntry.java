package security.scan;

/**
 * One account (an e-mail address split into user and domain) that a privacy scan found an app
 * can reach, as listed on the scan detail screen.
 */
public class AccountEntry {
    public String user;
    public String domain;

    public AccountEntry(String user, String domain) {
        this.user = user;
        this.domain = domain;
    }
}
