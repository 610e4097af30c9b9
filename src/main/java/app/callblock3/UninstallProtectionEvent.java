package app.callblock3;

/** The user asked to remove device administration, which uninstall protection watches. */
public class UninstallProtectionEvent {
}
