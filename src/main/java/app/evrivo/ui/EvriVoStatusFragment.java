/*
 * Shows an integrity status card. onCreateView binds an icon, a title and a message from the
 * inflated layout. onActivityCreated then picks the icon and the title from
 * IntegrityHelper.isBasicIntegrity() and shows the message only when that check fails. The
 * instance is retained across configuration changes, and its views must be bound in onCreateView
 * before onActivityCreated fills them.
 */
package app.evrivo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.integrity.IntegrityHelper;
import app.log.Logger2;
import app.tutorial.ViewFinder;

public class EvriVoStatusFragment extends Fragment {
    public static final String logTag = Logger2.tagFor(EvriVoStatusFragment.class);
    public ImageView icon;
    public TextView message;
    public TextView title;

    @Override // androidx.fragment.app.Fragment
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Logger2.debug(logTag, "onActivityCreated");
        // A failed check shows one icon and title together with the message; a passed check shows
        // the other pair and hides the message (8 is View.GONE).
        if (!IntegrityHelper.isBasicIntegrity()) {
            this.icon.setImageDrawable(getResources().getDrawable(2131231379));
            this.title.setText(2131887648);
            this.message.setVisibility(0);
            return;
        }
        this.icon.setImageDrawable(getResources().getDrawable(2131231378));
        this.title.setText(2131887650);
        this.message.setVisibility(8);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(2131558796, container, false);
        // i always holds the id of the view being checked, so the exception names the first
        // missing view. Two of the ids are checked only for presence and are never stored.
        int i = 2131362730;
        ImageView imageView = (ImageView) ViewFinder.findView(2131362730, inflate);
        if (imageView != null) {
            i = 2131363464;
            if (((RelativeLayout) ViewFinder.findView(2131363464, inflate)) != null) {
                i = 2131363992;
                TextView textView = (TextView) ViewFinder.findView(2131363992, inflate);
                if (textView != null) {
                    i = 2131363994;
                    TextView textView2 = (TextView) ViewFinder.findView(2131363994, inflate);
                    if (textView2 != null) {
                        i = 2131364330;
                        if (((TextView) ViewFinder.findView(2131364330, inflate)) != null) {
                            this.icon = imageView;
                            this.title = textView2;
                            this.message = textView;
                            return (LinearLayout) inflate;
                        }
                    }
                }
            }
        }
        // Any missing view stops view creation with a NullPointerException that carries the
        // resource name, so a layout edit that drops one of these views fails at once.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        Logger2.debug(logTag, "onDestroyView");
        super.onDestroyView();
    }
}
