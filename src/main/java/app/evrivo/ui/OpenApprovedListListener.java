/*
 * Opens the approved-app list screen when the fragment's approved list row is clicked, using the
 * fragment's activity as the context and starting it through the fragment.
 */
package app.evrivo.ui;

import android.content.Intent;
import android.view.View;

import com.pelsavio.billingsecurity.ui.EvriVoApprovedListActivity;

public final class OpenApprovedListListener implements View.OnClickListener {
    public final EvriVoFragment fragment;

    public OpenApprovedListListener(EvriVoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        EvriVoFragment fragment = this.fragment;
        intent.setClass(fragment.getActivity(), EvriVoApprovedListActivity.class);
        fragment.startActivity(intent);
    }
}
