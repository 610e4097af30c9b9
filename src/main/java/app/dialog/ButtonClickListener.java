/*
 * Advances the view held by the AnimationListener's owner to its next child each time the button
 * is clicked.
 */
package app.dialog;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener
{

  public final AnimationListener host;

  public ButtonClickListener(final AnimationListener animationListener)
  {
    this.host = animationListener;
  }

  @Override
  public void onClick(final View view)
  {
    this.host.owner.showNext();
  }
}
