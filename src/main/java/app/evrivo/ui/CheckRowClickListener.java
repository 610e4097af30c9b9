/*
 * Toggles the fragment's check box when its row is clicked and sets the status text to match.
 * Because the box's state always changes, the fragment's checked-change listener also fires and
 * stores the new state.
 */
package app.evrivo.ui;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.R;

public final class CheckRowClickListener implements View.OnClickListener {
    public final EvriVoFragment fragment;

    public CheckRowClickListener(EvriVoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        EvriVoFragment f = fragment;
        if (f.checkBox.isChecked()) {
            f.checkBox.setChecked(false);
            f.statusText.setText(f.getString(R.string.evrivo_setting_not_protect_app));
        } else {
            f.checkBox.setChecked(true);
            f.statusText.setText(f.getString(R.string.evrivo_setting_protect_app));
        }
    }
}
