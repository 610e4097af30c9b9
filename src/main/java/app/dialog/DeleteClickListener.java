/*
 * Asks for confirmation before deleting the photo shown in PhotoDetailActivity: the negative
 * button runs DialogClickListener type 0, which deletes the file and finishes the screen, and the
 * positive button gets DialogButtonListener type 3.
 */
package app.dialog;

import android.view.View;

import app.dialog2.DialogBuilder;

import com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui.PhotoDetailActivity;

public final class DeleteClickListener implements View.OnClickListener
{

  public final PhotoDetailActivity activity;


  public DeleteClickListener(final PhotoDetailActivity _activity)
  {
    this.activity = _activity;
  }


  @Override
  public void onClick(final View view)
  {

    DialogBuilder dialog = new DialogBuilder(activity);
    dialog.setTitle(0x7f1208ea);
    dialog.message = "";
    dialog.setNegativeButton(0x7f1202b3, new DialogClickListener(activity, 0));
    dialog.setPositiveButton(0x7f120227, new DialogButtonListener(3));
    dialog.create().show();
  }
}
