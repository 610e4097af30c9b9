/*
 * Shows a fingerprint tutorial that names the feature or app it was opened for. The "source" extra
 * decides that name. A value starting with "_" is a class name mapped to a feature title. Any
 * other value is treated as a package name, and the app's label is used. The name is inserted into
 * both the headline and the description, and the next and skip controls share one click listener
 * class with codes 0 and 1.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls.page;

import com.pelsavio.tmmspersonal.R;

import app.guide.listener.DebouncedClickListener;

import app.log.PackageUtils;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import app.lock.ui.FingerprintTutorialClickListener;

public class FingerprintTutorialActivity extends TrackedActivity {
    public static final int DEFAULT_SOURCE = 0;
    /**
     * Created with the activity, and all of its pending posts are dropped in onDestroy.
     */
    public final Handler handler = new Handler();
    public ImageView illustrationView;
    public TextView skipText;
    public Button nextButton;
    /**
     * Reset by onCreate to the intent extra, which may be null.
     */
    public String source = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fingerprint_tutorial_activity);

        source = getIntent().getStringExtra("source");
        // Stays empty when there is no source extra, so the texts are formatted with an empty
        // name.
        String from = "";
        if (source != null) {
            if (source.startsWith("_")) {
                // Example:
                // "_com.pelsavio.tmmssuite.consumer.parentalControls.page.ParentalControlsActivity"
                // strips the underscore and picks the app protection title. Unmatched class names
                // fall back to a default string.
                switch (source.substring(1)) {
                    case "com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity":
                        from = getString(R.string.tutorial_theft_device_protection);
                        break;
                    case "com.pelsavio.tmmssuite.consumer.parentalControls.page.ParentalControlsActivity":
                        from = getString(R.string.app_protection);
                        break;
                    default:
                        from = getString(2131886337);
                        break;
                }
            } else {
                // A value without the underscore prefix is looked up as an installed package.
                from = PackageUtils.getAppLabel(source);
            }
        }

        TextView mainText = (TextView) findViewById(R.id.main_text);
        // The same name is passed to both format strings, so the headline and the description
        // always agree.
        mainText.setText(String.format(getString(R.string.fingerprint_tutorial_main_text), from));

        TextView description = (TextView) findViewById(R.id.description);
        description.setText(String.format(getString(R.string.fingerprint_tutorial_description), from));

        illustrationView = (ImageView) findViewById(R.id.illustration);
        nextButton = (Button) findViewById(2131362090);
        skipText = (TextView) findViewById(R.id.skip_text);
        // Both controls are debounced and share one listener class, which uses 0 for next and 1
        // for skip.
        nextButton.setOnClickListener(new DebouncedClickListener(new FingerprintTutorialClickListener(this, 0)));
        skipText.setOnClickListener(new DebouncedClickListener(new FingerprintTutorialClickListener(this, 1)));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears every callback and message queued on this handler, so none runs after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
