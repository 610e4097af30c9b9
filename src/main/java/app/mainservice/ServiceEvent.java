package app.mainservice;

/** An event-bus event that MainService subscribes to during setup; nothing in the code posts it yet. */
public final class ServiceEvent {
}
