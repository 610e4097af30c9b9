package events;

/** The license was fetched again and stored. */
public class LicenseRefreshEvent {
}
