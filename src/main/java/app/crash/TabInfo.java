/*
 * Pairs a tab title with the fragment class shown under it.
 */
package app.crash;

public final class TabInfo {
   public final String title;
   public final Class fragmentClass;

   public TabInfo(Class fragmentClass, String title) {
      this.title = title;
      this.fragmentClass = fragmentClass;
   }
}
