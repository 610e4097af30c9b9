package com.pelsavio.uicomponent;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that the system autofill service skips, for passcodes and other fields whose
 * content must not be offered or saved by autofill.
 */
public class EditTextDisableAutofill extends AppCompatEditText {

    public EditTextDisableAutofill(Context context) {
        super(context);
        disableAutofill();
    }

    public EditTextDisableAutofill(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableAutofill();
    }

    public EditTextDisableAutofill(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableAutofill();
    }

    private void disableAutofill() {
        if (Build.VERSION.SDK_INT >= 26) {
            setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    @Override
    public int getAutofillType() {
        return View.AUTOFILL_TYPE_NONE;
    }
}
