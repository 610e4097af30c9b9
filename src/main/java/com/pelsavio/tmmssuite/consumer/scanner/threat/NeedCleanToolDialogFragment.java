/*
 * Builds an alert dialog from a custom layout that holds a "not show again" checkbox, plus a
 * single OK button. The fragment is itself the listener for both the checkbox and the button. Each
 * toggle of the box is written straight to AppSettings under NOT_SHOW_AGAIN, so the stored value
 * always matches the box, while OK only dismisses the dialog.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.settings.AppSettings;
import com.pelsavio.uicomponent.dialog.AlertDialogBuilder;

public class NeedCleanToolDialogFragment extends DialogFragmentBase implements DialogInterface.OnClickListener, OnCheckedChangeListener{

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the box writes false again, so the saved setting follows the last toggle
		// rather than the first.
		switch (buttonView.getId()) {
		case R.id.cb_not_show_again:
			AppSettings.getInstance().setValue(AppSettings.NOT_SHOW_AGAIN, Boolean.valueOf(isChecked));
			break;
		default:
			break;
		}	
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button has an effect, and it dismisses without touching settings,
		// since the checkbox already stored its value.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialogBuilder adb = new AlertDialogBuilder(getActivity());
		LayoutInflater li = getActivity().getLayoutInflater();
		View v = li.inflate(R.layout.frag_need_clean_tool_dialog, null);
		CheckBox cb = (CheckBox)v.findViewById(R.id.cb_not_show_again);
		// Attached before the dialog is built, so every toggle made while the dialog is shown
		// reaches onCheckedChanged.
		cb.setOnCheckedChangeListener(this);
		adb.setView(v)
			.setPositiveButton(R.string.need_clean_tool_dialog_fragment_button_ok, this);
		return adb.create();
	}

}
