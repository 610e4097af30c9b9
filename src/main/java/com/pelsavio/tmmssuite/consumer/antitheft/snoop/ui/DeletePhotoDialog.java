/*
 * A dialog-styled activity that confirms deleting one photo. It reads the delete_path extra and
 * passes it to DeletePhotoListener on OK; the negative button finishes the dialog through
 * FinishDialogListener.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import app.dialog.DeletePhotoListener;
import app.dialog.FinishDialogListener;
import app.guide.listener.DebouncedClickListener;
import app.log.Logger2;
import app.util.AppUtils;

import com.pelsavio.tmmspersonal.R;

public class DeletePhotoDialog extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_confirm_dialog);

        AppUtils.applyTheme(this);

        final Intent intent = getIntent();
        String path = intent.getStringExtra("delete_path");
        Logger2.debug("path:" + path);
        Button noButton = (Button) findViewById(R.id.btn_negative);
        Button okButton = (Button) findViewById(R.id.btn_ok);

        noButton.setOnClickListener(new DebouncedClickListener(new FinishDialogListener(this)));
        // The path is passed along exactly as read, including null when the extra is absent.
        okButton.setOnClickListener(new DebouncedClickListener(new DeletePhotoListener(this, path)));
    }
}
