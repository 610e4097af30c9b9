/*
 * Prompt page with a single activate button wired to ActivateMupClickListener. It rechecks nothing
 * on resume.
 */
package com.pelsavio.tmmssuite.consumer.mup;

import android.os.Bundle;
import android.widget.Button;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class PromptActivateMUActivity extends TrackedActivity {
    
    Button activateButton;

    private void setupActivateButton() {
        // This must run after setContentView in onCreate, or findViewById finds no button.
        activateButton = (Button)findViewById(R.id.btn_activate_mup);
        activateButton.setOnClickListener(new ActivateMupClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.agent_not_activated_page);

        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        setupActivateButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
