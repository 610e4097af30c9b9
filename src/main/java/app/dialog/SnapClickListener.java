/*
 * Opens the service link keyed SESNAP through SecurityHelper, using the activity of the host
 * settings page, on each click.
 */
package app.dialog;

import android.view.View;

import app.guard.SecurityHelper;

public final class SnapClickListener implements View.OnClickListener
{

  public final LdpSettingsPage host;

  public SnapClickListener(final LdpSettingsPage animationListener)
  {
    this.host = animationListener;
  }

  @Override
  public void onClick(final View view)
  {
    SecurityHelper.openServiceLink("SESNAP", host.getActivity());
  }
}
