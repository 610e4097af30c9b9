package app.packages;

/** Result of a device registration: the server's error code, "-1" or "0" style strings as given. */
public final class LoginSuccessEvent {
    public final String errorCode;

    public LoginSuccessEvent(String errorCode) {
        this.errorCode = errorCode;
    }
}
