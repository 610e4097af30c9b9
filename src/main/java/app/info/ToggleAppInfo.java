/*
 * App record that appends its extra enabled2 flag to the base debug string.
 */
package app.info;

public final class ToggleAppInfo extends BaseAppInfo {
  public boolean enabled2;

  @Override
  public final String toString() {
    return super.toString() + ", enabled:" + enabled2;
  }
}
