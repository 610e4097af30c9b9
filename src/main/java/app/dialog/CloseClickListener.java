/*
 * Closes the photo detail screen when the attached view is clicked, with no confirmation or result
 * set.
 */
package app.dialog;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui.PhotoDetailActivity;

public final class CloseClickListener implements View.OnClickListener
{

  public final PhotoDetailActivity activity;

  public CloseClickListener(final PhotoDetailActivity _activity)
  {
    this.activity = _activity;
  }


  @Override
  public void onClick(final View view)
  {
    this.activity.finish();
  }
}
