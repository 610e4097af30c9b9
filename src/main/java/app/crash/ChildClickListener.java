/*
 * Opens a details dialog for one APK entry when its row is clicked. The item is read from the
 * owner's AppApkFragment adapter by the group and child indices captured at construction. Its
 * version name, APK date, size and path are written into an inflated dialog layout. The dialog
 * offers an OK button and an uninstall button handled by PromptClickListener.
 */
package app.crash;

import com.pelsavio.tmmspersonal.R;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialog.DialogButtonListener;
import app.dialog2.DialogBuilder;
import app.info.AppInfo;
import app.log.AppGlobals;
import app.log.Logger2;

public final class ChildClickListener implements View.OnClickListener {
    public final int childPosition;
    public final int groupPosition;
    public final AppListAdapter2 owner;

    public ChildClickListener(AppListAdapter2 owner, int groupPosition, int childPosition) {
        this.owner = owner;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public void onClick(View view) {
        // Nothing happens while the owner has no sortFragment.
        AppApkFragment appApkFragment = this.owner.sortFragment;
        if (appApkFragment != null) {
            AppInfo appInfo = (AppInfo) appApkFragment.adapter.getChild(this.groupPosition, this.childPosition);
            String appName = appInfo.appName;
            String versionName = appInfo.versionName;
            FragmentActivity activity = appApkFragment.getActivity();
            String versionTitle = appApkFragment.getString(R.string.manager_apk_app_version_title);
            String versionNameTitle = appApkFragment.getString(R.string.manager_apk_version_name_title);
            long apkTime = appInfo.apkTime;
            // apkTime is formatted with the device's date format, taken from the application
            // context rather than the activity.
            String dateFormat = DateFormat.getDateFormat(AppGlobals.appContext).format(Long.valueOf(apkTime));
            String versionDateTitle = appApkFragment.getString(R.string.manager_apk_version_date_title);
            String formatSize = Logger2.formatSize(appInfo.apkSize);
            String sizeTitle = appApkFragment.getString(R.string.manager_apk_app_size_title);
            String filePath = appInfo.filePath;
            View inflateDialogView = LayoutInflater.from(activity).inflate(R.layout.manager_dialog_apk_details, (ViewGroup) null);
            // Each label is set only when its string is non-empty; otherwise the layout's own text
            // stays.
            if (!TextUtils.isEmpty(versionTitle)) {
                ((TextView) inflateDialogView.findViewById(R.id.details_version_tag)).setText(versionTitle);
            }
            if (!TextUtils.isEmpty(versionNameTitle)) {
                ((TextView) inflateDialogView.findViewById(R.id.details_version_name)).setText(versionNameTitle);
            }
            if (!TextUtils.isEmpty(versionDateTitle)) {
                ((TextView) inflateDialogView.findViewById(R.id.details_version_date)).setText(versionDateTitle);
            }
            if (!TextUtils.isEmpty(sizeTitle)) {
                ((TextView) inflateDialogView.findViewById(R.id.details_size)).setText(sizeTitle);
            }
            ((TextView) inflateDialogView.findViewById(R.id.details_version_name_str)).setText(versionName);
            ((TextView) inflateDialogView.findViewById(R.id.details_version_date_str)).setText(dateFormat);
            ((TextView) inflateDialogView.findViewById(R.id.details_size_str)).setText(formatSize);
            // Without a file path, the whole path row and its title are hidden.
            if (!TextUtils.isEmpty(filePath)) {
                ((TextView) inflateDialogView.findViewById(R.id.details_path)).setText(filePath);
            } else {
                inflateDialogView.findViewById(R.id.details_path_layout).setVisibility(8);
                inflateDialogView.findViewById(R.id.details_path_title).setVisibility(8);
            }
            DialogBuilder dialogBuilder = new DialogBuilder(appApkFragment.getActivity());
            dialogBuilder.title = appName;
            dialogBuilder.customView = inflateDialogView;
            // The positive button uses DialogButtonListener(18), and the negative one hands this
            // appInfo to PromptClickListener.
            dialogBuilder.setPositiveButton(R.string.android_menu_ok, new DialogButtonListener(18));
            dialogBuilder.setNegativeButton(R.string.manager_button_uninstall, new PromptClickListener(appApkFragment, appInfo));
            dialogBuilder.create().show();
        }
    }
}
