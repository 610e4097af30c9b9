/*
 * One BaseAdapter serves two different lists, and the constructor used decides which. Mode 0 shows
 * an AccountEntry array for ScanDetailActivity, with source holding a LayoutInflater. Mode 1 shows
 * an ArrayList of email strings for SecondEmailSetupActivity, with source holding that activity.
 * Every adapter method switches on mode and casts data and source to match, so the two
 * constructors are the only supported way to pair them.
 */
package scan.result.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.email.EmailRowHolder;
import app.ui.email.SecondEmailLaunchListener;
import app.guide.listener.DebouncedClickListener;
import emaildata.EmailStore;

import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailActivity;
import com.pelsavio.tmmssuite.consumer.settings.ui.SecondEmailSetupActivity;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import java.util.ArrayList;

import security.scan.AccountEntry;

public final class DetailListAdapter extends BaseAdapter {
  /**
   * Set to 0 or 1 by the constructors. Any value other than 0 takes the default branches, which
   * treat data as an ArrayList.
   */
  public final int mode;
  @Override
  public final int getCount() {
    switch (mode) {
      case 0:
        return ((AccountEntry[]) data).length;
      default:
        return ((ArrayList) data).size();
    }
  }

  @Override
  public final Object getItem(int arg0) {
    // In mode 0 the item is the boxed position, not the AccountEntry. In mode 1 it is the stored
    // list element.
    switch (mode) {
      case 0:
        return arg0;
      default:
        return ((ArrayList) data).get(arg0);
    }
  }

  @Override
  public final long getItemId(int position) {
    // Mode 1 returns 0 for every row, so its ids do not tell rows apart.
    switch (mode) {
      case 0:
        return position;
      default:
        return 0L;
    }
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    switch (mode) {
      case 0:
        AccountEntry item = ((AccountEntry[]) data)[position];
        View view = convertView;
        if (view == null) {
          LayoutInflater inflater = (LayoutInflater) source;
          // Inflation only happens when there is no recycled view; it uses a null parent.
          view = inflater.inflate(2131558868, null);
        }
        TextView tv1 = (TextView) view.findViewById(2131362899);
        TextView tv2 = (TextView) view.findViewById(2131362898);

        ImageView add = (ImageView) view.findViewById(2131362800);
        String m_addEmailAddress = item.user+"@"+item.domain;
        String str = item.domain;

        // Coming from the approve list skips the check, so the add icon keeps whatever visibility
        // the inflated or recycled view already had.
        if(!((ScanDetailActivity) activity).fromApproveList)
        {
            String m_newAddEmailList = "";
            String[] m_newAddEmailArray = null;
                    m_newAddEmailList = ((ScanDetailActivity) activity).newAddPrivacyResult;

            if (!TextUtils.isEmpty(m_newAddEmailList)) {
                m_newAddEmailArray = m_newAddEmailList.split("\\|");

                for (String temp : m_newAddEmailArray) {
                    if (m_addEmailAddress.equals(temp.split("#")[0])) {
                        add.setVisibility(View.VISIBLE);
                        tv1.setText(item.user);
                        tv2.setText(str);

                        // Returns on the first match, so later entries are not examined.
                        return view;
                    }

                }
            }
            // Reached on an empty list or no match. Hiding the icon here clears a VISIBLE state a
            // recycled view may carry from another row.
            add.setVisibility(View.GONE);
        }

        tv1.setText(item.user);
        tv2.setText(str);
        return view;
      default:
        SecondEmailSetupActivity sActivity = (SecondEmailSetupActivity) source;
        EmailRowHolder rowHolder;
        View sView;
        // use tag to find previously setup view in recycle case
        if (convertView == null) {
          // The holder keeps the title and button and is stored as the tag, so recycled views skip
          // findViewById.
          rowHolder = new EmailRowHolder();
          sView = LayoutInflater.from(sActivity).inflate(2131558852, null);
          rowHolder.title = (TextView) sView.findViewById(2131363623);
          rowHolder.button = (Button) sView.findViewById(2131363264);
          sView.setTag(rowHolder);
        } else {
          sView = convertView;
          rowHolder = (EmailRowHolder) sView.getTag();
        }
        String email = (String) ((ArrayList) data).get(position);

        // The account's own address shows a fixed string resource instead of the address itself.
        if(EmailStore.isAccountEmail(email)){
          rowHolder.title.setText(sActivity.getString(2131888272));
        }else{
          rowHolder.title.setText(email);
        }
        // Set on every bind so a recycled button launches for this row's email. The launch
        // listener is wrapped to debounce repeated taps.
        rowHolder.button.setOnClickListener(new DebouncedClickListener(new SecondEmailLaunchListener(this, email)));
        return sView;
    }
  }
  public final TrackedActivity activity;
  public final Object data;
  public final Object source;
  /**
   * Both activity arguments are ScanDetailActivity instances. source is replaced by its
   * LayoutInflater, which getView casts back in mode 0.
   */
  public DetailListAdapter(ScanDetailActivity activity, AccountEntry[] list, ScanDetailActivity source) {
    mode = 0;
    this.activity = activity;
    this.data = list;
    this.source = LayoutInflater.from(source);
  }
  /**
   * source stays the activity itself, which getView casts to SecondEmailSetupActivity in mode 1.
   */
  public DetailListAdapter(SecondEmailSetupActivity activity, SecondEmailSetupActivity source, ArrayList list) {
    mode = 1;
    this.activity = activity;
    this.source = source;
    this.data = list;
  }

}
