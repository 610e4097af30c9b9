/*
 * Edits the lock message. onCreate loads the stored message from PrefsHolder into the text box and
 * attaches the save and cancel buttons. Each button passes this activity to its own listener,
 * wrapped in a DebouncedClickListener, and the saving and cancelling happen in those listeners.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import app.receiver.CancelEditClickListener;

import app.guide.listener.DebouncedClickListener;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import app.prefs.PrefsHolder;

import app.receiver.SaveLockMessageClickListener;

public class EditLockMessage extends TrackedActivity {
	
	public EditText messageEdit;
	public Button saveButton;
	public Button cancelButton;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alt_lock_message);
		getSupportActionBar().setTitle(R.string.lock_message_settings_label);
		
		// These lookups work only after setContentView has inflated the layout; before that,
		// findViewById returns null.
		messageEdit = (EditText)findViewById(R.id.alt_msg_edit);
		saveButton = (Button)findViewById(R.id.save_btn);
		cancelButton = (Button)findViewById(R.id.cancel_button);
		
		messageEdit.setText(PrefsHolder.getLockMessage());
		
		saveButton.setOnClickListener(new DebouncedClickListener(new SaveLockMessageClickListener(this)));
		cancelButton.setOnClickListener(new DebouncedClickListener(new CancelEditClickListener(this)));
	}
}
