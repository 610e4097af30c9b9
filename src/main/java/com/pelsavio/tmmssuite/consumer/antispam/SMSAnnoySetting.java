/*
 * Lets the user edit the annoying-text keyword list and choose whether blocked annoying texts are
 * logged, using the shared AutoReplyManager store. onCreate loads both stored values into the
 * widgets, and the checkbox listener keeps noBlockLog in step with the box. Only the save button
 * writes anything back, after normalizeKeywords has cleaned the text. Cancel and the home item
 * close the screen without writing.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import android.view.MenuItem;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.antispam.settings.AutoReplyManager;

public class SMSAnnoySetting extends AntiSpamBaseActivity {

    private EditText keywordEdit;
    private CheckBox logCheckBox;
    /**
     * Inverse of the log checkbox: true means blocked annoying texts are not logged. It reaches
     * the store only on save.
     */
    private boolean noBlockLog = false;
    
    private AutoReplyManager settings = AutoReplyManager.getInstance();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sms_annoy);
        getSupportActionBar().setTitle(R.string.annoy_sms_protection);
        keywordEdit = (EditText) findViewById(R.id.edt_message_keywords);
       
        String keywords = settings.get(AutoReplyManager.KEY_ANNOY_KEYWORDS);
        // A null stored value leaves the field empty.
        if (keywords != null) keywordEdit.setText(keywords);
        
        // limit edit input within 1K
        InputFilter[] filters = {new InputFilter.LengthFilter(1024)};
        keywordEdit.setFilters(filters);
        
        logCheckBox = (CheckBox) findViewById(R.id.cb_no_annoy_block_log);
        
        boolean setting = settings.get(AutoReplyManager.KEY_NO_ANNOY_BLOCK_LOG);

        // The stored flag is negative, so the box shows its opposite: a stored true leaves the box
        // unchecked.
        logCheckBox.setChecked(!setting);
        noBlockLog = setting;

        logCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                noBlockLog = !isChecked;
            }
        });

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel_keyword:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.btn_save_keyword:
                saveSettings();
                // RESULT_FIRST_USER tells the caller the settings were saved, while cancel reports
                // RESULT_CANCELED.
                setResult(RESULT_FIRST_USER);
                finish();
                break;
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes without calling setResult, so the caller gets the default
                // RESULT_CANCELED.
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void saveSettings() {

        String keywords = keywordEdit.getText().toString();
        
        // normalize keywords
        keywords = normalizeKeywords(keywords);
        // The warning does not stop the save, so an empty string is still stored.
        if (TextUtils.isEmpty(keywords)) {
            Toast.makeText(this, getString(R.string.warn_empty_keyword), Toast.LENGTH_LONG).show();
        }

        settings.set(AutoReplyManager.KEY_ANNOY_KEYWORDS, keywords);

        settings.set(AutoReplyManager.KEY_NO_ANNOY_BLOCK_LOG, noBlockLog);

    }
    
    /**
     * Trims the ';'-separated keywords, drops empty ones and joins the rest,
     * each followed by ';'.
     */
    private String normalizeKeywords(String keywords) {
        // Example: " spam ; ;win " splits into " spam ", " " and "win ", and becomes "spam;win;".
        // Empty input yields one empty piece, which is skipped, so the result is "".
        String[] kws = keywords.split(";");
        String nwds = new String();
        
        for (int i = 0; i < kws.length; i++) {
            String k = kws[i].trim();
            if (k.length() > 0) {
                nwds += k +";";
            }
        }
        return nwds;
    }

}
