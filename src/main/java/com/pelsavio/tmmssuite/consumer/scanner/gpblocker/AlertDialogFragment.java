/*
 * Malware alert dialog hosted by an activity that implements DialogActionListener. It shows a
 * download link for the original app when the static GpBlockerActivity.originalUrl is set, and
 * picks a title background by MU mode. When it stops, it reports its result code to the host and
 * finishes the host, so closing the dialog also ends the blocker screen.
 */
package com.pelsavio.tmmssuite.consumer.scanner.gpblocker;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.assets.AssetDrawables;
import com.pelsavio.tmmssuite.service.MUPPreferenceHelper;

public class AlertDialogFragment extends DialogFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Nothing in this class changes this value from 2, so GpBlockerActivity skips recording the
     * package and only wakes the waiting thread.
     */
    private int resultCode = 2;
    private Button proceedButton;
    private TextView oriDownloadView;
    private DialogActionListener listener;

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement the interface, the rethrown exception names the host
            // class and the required interface.
            listener = (DialogActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement interface "
                    + DialogActionListener.class.getName());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onClick(View view) {
        // Dismissing removes the fragment, which runs onStop, and onStop reports the result and
        // closes the host.
        this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View frag = inflater.inflate(R.layout.frag_gp_blocker_alert, container, false);

        proceedButton = (Button) frag.findViewById(R.id.btn_proceed);
        proceedButton.setOnClickListener(this);

        oriDownloadView = (TextView) frag.findViewById(R.id.tv_ori_download);
        // The URL is HTML-encoded before it enters the formatted HTML, so characters such as & or
        // quotes cannot break the markup. An empty or null URL hides the row.
        if (!TextUtils.isEmpty(GpBlockerActivity.originalUrl)) {
            oriDownloadView.setText(Html.fromHtml(String.format(
                    getString(R.string.original_app_download),
                    TextUtils.htmlEncode(GpBlockerActivity.originalUrl))));
            oriDownloadView.setMovementMethod(LinkMovementMethod.getInstance());
            oriDownloadView.setVisibility(View.VISIBLE);
        } else {
            oriDownloadView.setVisibility(View.GONE);
        }

        boolean isMuMode = MUPPreferenceHelper.getInstance(getActivity()).isMupMode();
        // The title background asset is chosen by MU mode and looked up through AssetDrawables by
        // file name.
        String imgBg = isMuMode ? "bg_main_ui_action_bar_mu.9.png" : "bg_main_ui_action_bar.9.png";
        Drawable icView = AssetDrawables.getInstance(getActivity()).getDrawable(imgBg);
        frag.findViewById(R.id.v_title).setBackgroundDrawable(icView);

        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // onStop also runs when the host leaves the foreground, not only on dismiss, so
        // backgrounding reports the result and finishes the activity too.
        listener.onDialogAction(resultCode);
        getActivity().finish();
        super.onStop();
    }

}
