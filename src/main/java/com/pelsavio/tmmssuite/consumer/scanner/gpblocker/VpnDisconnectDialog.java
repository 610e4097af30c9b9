/*
 * Shows a dialog that offers three answers to a dropped VPN connection. Never ask again and later
 * each broadcast an action carrying this app's package name under KEY_PRODUCT_PKG and then
 * dismiss, while reconnect reopens StartVpnActivity and dismisses. VpnErrorActivity shows it, and
 * any dismissal finishes that host activity, so the two close together.
 */
package com.pelsavio.tmmssuite.consumer.scanner.gpblocker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.pelsavio.tmmssuite.util.HelpUtil;

public class VpnDisconnectDialog extends DialogFragment implements View.OnClickListener {

    /**
     * With CLEAR_TOP, if StartVpnActivity already exists in the task, the activities above it are
     * cleared and that instance is brought forward instead of a second one being stacked.
     */
    private void relaunchVpn() {
        Intent intent = new Intent(getActivity(), StartVpnActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_never_ask_again) {
            // The package name goes in the extra so that a receiver of this action can tell which
            // product answered.
            Intent intent = new Intent("com.pelsavio.vpn.watchdog.NEVER_ASK");
            intent.putExtra("KEY_PRODUCT_PKG", getActivity().getPackageName());
            getActivity().sendBroadcast(intent);
            dismiss();
        } else if (id == R.id.btn_later) {
            Intent intent = new Intent("com.pelsavio.vpn.watchdog.ASK_LATER");
            intent.putExtra("KEY_PRODUCT_PKG", getActivity().getPackageName());
            getActivity().sendBroadcast(intent);
            dismiss();
        } else if (id == R.id.btn_reconnect) {
            relaunchVpn();
            dismiss();
        } else if (id == R.id.tv_learn_more) {
            // Help opens without dismissing, so the dialog is still there when the user comes
            // back.
            HelpUtil.openHelp(getActivity(), "VPN");
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the title so that the layout's own v_title view serves as the header.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_gp_blocker_vpn_disconnect, container, false);

        TextView learnMoreTv = (TextView) view.findViewById(R.id.tv_learn_more);
        learnMoreTv
                .setText(Html.fromHtml("<u>" + getString(R.string.learn_more) + "</u>"));

        String abId = "bg_main_ui_action_bar.9.png";
        int text2ResId = R.string.gp_blocker_vpn_disconnect_dialog_secondary;
        // MUP mode swaps both the header background asset and the secondary text resource.
        if (MUPPreferenceHelper.getInstance(getActivity())
                .isMupMode()) {
            abId = "bg_main_ui_action_bar_mu.9.png";
            text2ResId = R.string.gp_blocker_vpn_disconnect_dialog_secondary_mu;
        }
        final AssetDrawables ip = AssetDrawables
                .getInstance(getActivity());
        Drawable d = ip.getDrawable(abId);
        // The header background comes from a named asset through AssetDrawables rather than from a
        // resource ID.
        view.findViewById(R.id.v_title).setBackgroundDrawable(d);
        TextView tv = (TextView)view.findViewById(R.id.tv_secondary);
        tv.setText(text2ResId);

        // All three buttons and the learn-more text send their clicks to onClick, which branches
        // on the view ID.
        view.findViewById(R.id.btn_never_ask_again).setOnClickListener(this);
        view.findViewById(R.id.btn_later).setOnClickListener(this);
        view.findViewById(R.id.btn_reconnect).setOnClickListener(this);
        learnMoreTv.setOnClickListener(this);

        return view;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment may already be detached at this point, so the activity is checked for null
        // before it is finished.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

}
