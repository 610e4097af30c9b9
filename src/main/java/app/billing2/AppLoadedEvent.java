/*
 * Immutable event carrying a name, which defaults to "launcher_app_loaded" when none is given.
 */
package app.billing2;

public final class AppLoadedEvent {
   public final String eventName;

   public AppLoadedEvent() {
      this.eventName = "launcher_app_loaded";
   }

   public AppLoadedEvent(final String eventName) {
      this.eventName = eventName;
   }
}
