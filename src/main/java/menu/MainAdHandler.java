package menu;

import android.view.Menu;

import app.log.Logger2;
import com.pelsavio.tmmssuite.consumer.main.ui.MainUIHelper;

/**
 * Stand-in for the ad service's menu handler that the main entry posts while the survey menu item
 * is visible. No ad service is rebuilt here: it shows no ad and only logs the request.
 */
public final class MainAdHandler implements Runnable {
    public final MainUIHelper mainUIHelper;
    public final Menu menu;
    public final int kind;

    public MainAdHandler(MainUIHelper mainUIHelper, Menu menu, int kind) {
        this.mainUIHelper = mainUIHelper;
        this.menu = menu;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Logger2.debug("MainAdHandler", "ad request " + kind + " ignored: no ad service");
    }
}
