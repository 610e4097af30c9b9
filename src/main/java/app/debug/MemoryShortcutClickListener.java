/*
 * Adds a home screen shortcut that opens MemoryShortCutActivity. Its label comes from resources,
 * and its icon depends on whether the dark theme is on.
 */
package app.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import app.util.AppUtils;
import com.pelsavio.optimizer.ui.MemoryShortCutActivity;

public final class MemoryShortcutClickListener implements View.OnClickListener {

    public final AdvancedJafController controller;

    public MemoryShortcutClickListener(AdvancedJafController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        AdvancedJafController target = this.controller;
        Context context = target.entryActivity;
        AppUtils.addShortcut(context, new Intent(context, MemoryShortCutActivity.class), context.getString(2131887595),
                AppUtils.isDarkTheme() ? 2131231880 : 2131231879);
        // Older Android versions get a confirmation toast
        if (Build.VERSION.SDK_INT < 26) {
            Toast.makeText(target.entryActivity, 2131886752, Toast.LENGTH_LONG).show();
        }
    }
}
