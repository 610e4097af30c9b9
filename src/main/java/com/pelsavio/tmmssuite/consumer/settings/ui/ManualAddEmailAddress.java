/*
 * Lets the user type an email address. It opens in add mode when the "email_key" extra is absent
 * or empty, and in edit mode with the field pre-filled when the extra holds an address. onCreate
 * sets the title and editMode from that extra and creates an EmailStore. It then hands the
 * activity itself to the two click listeners, each wrapped in DebouncedClickListener. showToast is
 * a static helper that shows a string resource briefly using this activity's application context.
 */
package com.pelsavio.tmmssuite.consumer.settings.ui;

import com.pelsavio.tmmspersonal.R;

import app.guide.listener.DebouncedClickListener;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import emaildata.EmailStore;

import app.ui.email.CancelClickListener;
import app.ui.email.ManualEmailSubmitListener;

public class ManualAddEmailAddress extends TrackedActivity {
    public EditText emailField;
    public Button confirmButton;
    public Button cancelButton;
    public EmailStore emailStore;
    public boolean editMode = false;
    public String email = null;

    public static void showToast(ManualAddEmailAddress activity, int res) {
        Toast.makeText(activity.getApplicationContext(), res, 0).show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558501);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            this.email = b.getString("email_key");
        }
        if (EmailStore.isEmpty(this.email)) {
            getSupportActionBar().setTitle(2131886240);
            this.editMode = false;
        } else {
            getSupportActionBar().setTitle(2131886836);
            this.editMode = true;
        }
        this.emailField = (EditText) findViewById(R.id.Email);
        this.cancelButton = (Button) findViewById(R.id.CancelButton);
        this.confirmButton = (Button) findViewById(R.id.ConfirmButton);
        this.emailStore = new EmailStore(getApplicationContext());
        // The field is pre-filled only when there is an address to edit, so add mode starts blank.
        if (!(this.email == null || EmailStore.isEmpty(this.email))) {
            this.emailField.setText(this.email);
        }
        this.cancelButton.setOnClickListener(new DebouncedClickListener(new ManualEmailSubmitListener(this)));
        this.confirmButton.setOnClickListener(new DebouncedClickListener(new CancelClickListener(this)));
    }
}
