/*
 * A screen for editing an email address. It binds the input field and two buttons from its layout,
 * wires save to SaveEmailListener and cancel to FinishActivityListener, each wrapped in
 * DebouncedClickListener, and gives both listeners this activity.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import app.dialog.FinishActivityListener;
import app.dialog.SaveEmailListener;
import app.guide.listener.DebouncedClickListener;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class EditEmailAddressActivity extends TrackedActivity {

    public EditText emailField;
    public Button saveButton;
    public Button cancelButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_email_layout);

        // getSupportActionBar is used without a null check, so the activity's theme must provide
        // an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_edit_email);

        emailField = (EditText) findViewById(R.id.set_email);
        saveButton = (Button) findViewById(R.id.btn_positive);
        cancelButton = (Button) findViewById(R.id.btn_negative);

        saveButton.setOnClickListener(new DebouncedClickListener(new SaveEmailListener(this)));
        cancelButton.setOnClickListener(new DebouncedClickListener(new FinishActivityListener(this)));
    }
}
