package app.debug;

import android.content.Intent;
import android.view.View;

import app.util.AppUtils;

import com.pelsavio.optimizer.R;
import com.pelsavio.optimizer.ui.MemoryShortCutActivity;
import com.pelsavio.optimizer.ui.ShortcutTipActivity;

public final class ShortcutTipOpenClick implements android.view.View.OnClickListener {
    public final ShortcutTipActivity activity;

    public ShortcutTipOpenClick(ShortcutTipActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        // The shortcut opens MemoryShortCutActivity. isDarkTheme() chooses between the two icons.
        Intent intent = new Intent(activity, MemoryShortCutActivity.class);
        AppUtils.addShortcut(activity,
                intent,
                activity.getString(R.string.battery_save_short_cut_title),
                AppUtils.isDarkTheme() ? R.drawable.ic_shortcut_memory_newicon : R.drawable.ic_shortcut_memory);
        // The tip closes right after the request. No result from addShortcut is checked.
        activity.finish();
    }
}
