/*
 * Feeds SsoLoginActivity's saved-account JSON list into a ListView. Each row shows a display name,
 * the email and a delete icon. Rows reuse an AccountViewHolder stored as the view tag. Every bind
 * attaches fresh debounced listeners: a row tap starts credential login, and the icon opens delete
 * confirmation for that account and position. checkMode decides whether the delete icon shows.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import app.guide.listener.DebouncedClickListener;
import app.log.Logger2;

public final class SsoAccountAdapter extends BaseAdapter implements View.OnClickListener {
    public final SsoLoginActivity activity;
    public final LayoutInflater inflater;
    /**
     * Compared with ListView.CHOICE_MODE_SINGLE (1), so by default the adapter is in single mode
     * and hides the delete icons.
     */
    public int checkMode = 1;

    /**
     * The inflater comes from the second argument; the first is the activity whose lists back the
     * adapter and whose context the listeners use.
     */
    public SsoAccountAdapter(SsoLoginActivity activity, SsoLoginActivity context) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        // The count comes from accountList, while getItem reads credentialList, so the two lists
        // must line up index for index.
        return this.activity.accountList.size();
    }

    @Override
    public final Object getItem(int i) {
        try {
            return activity.credentialList.getJSONObject(i);
        } catch (JSONException e) {
            e.printStackTrace();
            // If the index cannot be read as a JSON object, an empty string is returned instead of
            // a JSONObject.
            return "";
        }

    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        try {
            String TAG = "SsoLoginUI";
            Logger2.log(TAG,"position: "+position);
            JSONObject account = (JSONObject)this.activity.accountList.get(position);

            AccountViewHolder tagHolder;
            // Views are looked up only when a row is inflated; a recycled row gets its holder back
            // from the tag.
            if (itemView == null) {
                itemView = this.inflater.inflate(2131558662, null);
                TextView nameView = itemView.findViewById(2131363845);
                TextView emailView = itemView.findViewById(2131362219);
                ImageView iconView = itemView.findViewById(2131362729);

                AccountViewHolder holder = new AccountViewHolder();

                holder.nameView = nameView;
                holder.emailView = emailView;
                holder.iconView = iconView;

                // Add the ViewHolder instance to the convertView tags
                itemView.setTag(holder);
                tagHolder = holder;
            } else {
                AccountViewHolder holder = (AccountViewHolder) itemView.getTag();
                tagHolder = holder;
            }

            // The delete icon is hidden in single choice mode
            boolean isSingleMode = checkMode == ListView.CHOICE_MODE_SINGLE;
            // In single choice mode the delete icon is hidden; in any other mode it is shown.
            if(isSingleMode) {
                tagHolder.iconView.setVisibility(View.GONE);
            } else {
                tagHolder.iconView.setVisibility(View.VISIBLE);
            }

            JSONObject accountInfo = account.getJSONObject("account_info");
            String first_name = accountInfo.optString("first_name");
            String last_name = accountInfo.optString("last_name");
            // Each name part is trimmed and the pair joined by a space, then trimmed again. With
            // only a last name, the result is just that name, with no leading space.
            String account_name = (first_name.trim() + " " + last_name.trim()).trim();
            String account_email = accountInfo.optString("email");

            if (!account_name.trim().isEmpty()) {
                tagHolder.nameView.setText(account_name.trim());
                tagHolder.nameView.setVisibility(View.VISIBLE);
            } else {
                // With no name, the text before the first "@" of the email is shown. With no
                // usable email either, the name line is hidden.
                if (!TextUtils.isEmpty(account_email) && account_email.contains("@")) {
                    tagHolder.nameView.setText(account_email.substring(0, account_email.indexOf("@")));
                    tagHolder.nameView.setVisibility(View.VISIBLE);
                } else {
                    tagHolder.nameView.setVisibility(View.GONE);
                }
            }

            tagHolder.emailView.setText(account_email);

            boolean is_oidc = account.optBoolean("is_oidc");

            // Add listeners below
            itemView.setOnClickListener(new DebouncedClickListener(new CredentialLoginListener(this, account, is_oidc)));


            // A new delete listener per bind captures the current account, email and position, so
            // a recycled row never keeps the previous account's handler.
            DeleteCredentialClickListener deleteCredentialClickListener = new DeleteCredentialClickListener(this, account, account_email, position);
            tagHolder.iconView.setOnClickListener(new DebouncedClickListener(deleteCredentialClickListener));


        } catch (JSONException ex) {
            // When account_info is missing, the row is returned without new content or listeners,
            // so a recycled view keeps what it showed before.
            ex.printStackTrace();
        }
        return itemView;
    }

    @Override
    public void onClick(View view) { }
}
