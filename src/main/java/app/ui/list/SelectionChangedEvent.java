package app.ui.list;

/**
 * Posted on the EventBus when a row's check box of an AppListAdapter changes; the list's screen
 * recounts the checked rows.
 */
public final class SelectionChangedEvent {
}
