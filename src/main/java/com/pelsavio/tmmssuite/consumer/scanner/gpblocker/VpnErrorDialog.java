/*
 * Shows a VPN error dialog whose title and first description depend on a static incompatible flag
 * that VpnErrorActivity sets before creating it. The incompatible variant also hides the second
 * description. Close dismisses the dialog, learn-more opens help, and any dismissal finishes the
 * host activity.
 */
package com.pelsavio.tmmssuite.consumer.scanner.gpblocker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.assets.AssetDrawables;
import com.pelsavio.tmmssuite.service.MUPPreferenceHelper;
import com.pelsavio.tmmssuite.util.DeviceLocale;
import com.pelsavio.tmmssuite.util.HelpUtil;

public class VpnErrorDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Static, so one value is shared by all instances and stays in place until setIncompatible is
     * called again.
     */
    private static boolean incompatible = false;

    public static void setIncompatible(boolean b) {
        incompatible = b;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            dismiss();
        } else if (id == R.id.tv_learn_more) {
            HelpUtil.openHelp(getActivity(), "VPN");
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
        // Applies the locale to the host activity before onCreateView looks up any strings.
        DeviceLocale.applyLocale(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_gp_blocker_vpn_error, container, false);

        TextView learnMoreTv = (TextView) view.findViewById(R.id.tv_learn_more);
        learnMoreTv
                .setText(Html.fromHtml("<u>" + getString(R.string.learn_more) + "</u>"));

        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView des1 = (TextView) view.findViewById(R.id.tv_des1);
        TextView des2 = (TextView) view.findViewById(R.id.tv_des2);

        // The defaults are replaced in MUP mode. Examples: incompatible false with MUP gives
        // secondary_1_mu text and the MUP header; incompatible true shows the incompatible text in
        // either mode, while the header still follows MUP mode.
        int resId = R.string.gp_blocker_vpn_error_dialog_secondary_1;
        String abId = "bg_main_ui_action_bar.9.png";
        if (MUPPreferenceHelper.getInstance(getActivity())
                .isMupMode()) {
            resId = R.string.gp_blocker_vpn_error_dialog_secondary_1_mu;
            abId = "bg_main_ui_action_bar_mu.9.png";
        }

        title.setText(incompatible ? R.string.gp_blocker_vpn_error_dialog_incompatible_title
                : R.string.gp_blocker_vpn_error_dialog_primary);
        des1.setText(incompatible ? R.string.gp_blocker_vpn_error_dialog_incompatible : resId);
        // The second description is shown only for the normal error.
        des2.setVisibility(incompatible ? View.GONE : View.VISIBLE);

        final AssetDrawables ip = AssetDrawables
                .getInstance(getActivity());
        Drawable d = ip.getDrawable(abId);
        view.findViewById(R.id.v_title).setBackgroundDrawable(d);
        view.findViewById(R.id.btn_close).setOnClickListener(this);

        learnMoreTv.setOnClickListener(this);
        return view;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment may already be detached here, so the activity is checked for null before it
        // is finished.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

}
