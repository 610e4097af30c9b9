package auth;

/**
 * A role that AppCallbackAdapter takes on. Nothing calls it through this type, so it declares no
 * members.
 */
public interface AuthenticationCallback {
}
