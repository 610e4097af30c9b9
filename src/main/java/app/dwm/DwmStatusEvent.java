package app.dwm;

/** The dark web monitor's status was fetched and stored. */
public class DwmStatusEvent {
}
