/*
 * Shows the PIN-entry page for the app lock and sizes its content to the screen. onCreate wires
 * the views. A PinTextWatcher watches the PIN field, and the next button goes through a debounced
 * PincodeFinishClickListener. onResume recomputes the horizontal margins of the main layout on
 * every resume, so a rotation gets the margins for the new orientation, and then posts a
 * DispatchRunnable after one second.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls.page;

import com.pelsavio.tmmspersonal.R;

import app.guide.listener.DebouncedClickListener;

import app.account.listeners.PinTextWatcher;

import app.task3.DispatchRunnable;

import app.lock.ui.PincodeFinishClickListener;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.PINView;

public class APPLockPincodeActivity extends TrackedActivity {

    public TextView titleText = null;
    public Button nextButton = null;
    public PINView pinView = null;
    /**
     * Holds the entered PIN; nothing in this class writes it.
     */
    public String pinValue = null;
    public Handler handler = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pincode_page);

        getSupportActionBar().setTitle(R.string.pincode);
        // Created here so it exists before any listener built with this activity can reach it.
        handler = new Handler();

        titleText = (TextView) findViewById(R.id.pincode_enter_text);
        titleText.setText(R.string.create_six_digits_pin);

        nextButton = (Button) findViewById(R.id.next_btn);
        pinView = (PINView) findViewById(R.id.passwordview);

        // The watcher is built with this activity and 4.
        pinView.addTextChangedListener(new PinTextWatcher(this,4));

        // The debounce wrapper keeps rapid repeated taps from triggering the finish action more
        // than once.
        nextButton.setOnClickListener(new DebouncedClickListener(new PincodeFinishClickListener(this)));
    }

    @Override
    public final void onResume() {
        super.onResume();
        View mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        // Margin in pixels applied to both the left and right side.
        int m;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // On a 1080-pixel-wide landscape screen this gives (int)(1080 × 0.453) = 489, which
            // halves to 244 per side.
            m = (int)(dm.widthPixels * 0.45299999999999996);
            m /= 2;
        } else {
            // On a 1080-pixel-wide portrait screen this gives (int)(1080 × 0.15 / 2) = 81 per
            // side.
            m = (int)(dm.widthPixels * 0.15000000000000002 / 2.0);
        }
        p.setMargins(m, 0, m, 0);
        mainLayout.setLayoutParams(p);

        Handler handler = new Handler();
        // This local handler shadows the field, and the runnable runs one second after each
        // resume.
        handler.postDelayed(new DispatchRunnable(this, 24), 1000);
    }
}
