/*
 * Dismisses the dialog on any button click. The mode given at construction picks a switch branch,
 * and both branches dismiss.
 */
package app.evrivo.ui;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener
{
    public final int mode;

    public DismissClickListener(int mode)
    {
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (mode)
        {
            case 0:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
