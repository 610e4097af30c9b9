/*
 * Remembers which photo was tapped on the activity as pendingPath before requesting dialog 266, so
 * that value is set when the dialog is shown.
 */
package app.dialog;

import android.view.View;

public final class ShowPhotoDialogListener implements View.OnClickListener
{

  public final PhotoListAdapter adapter;
  public final String path;


  public ShowPhotoDialogListener(final PhotoListAdapter _adapter, final String _path)
  {
    this.adapter = _adapter;
    this.path = _path;
  }

  @Override
  public void onClick(final View view)
  {
    this.adapter.activity.pendingPath = path;
    this.adapter.activity.showDialog(266);
  }
}
