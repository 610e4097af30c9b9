package ui.callbacks;

import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;

/**
 * interface to handle switcher change
 */
public interface OnSwitcherChangedListener {
    /**
     * triggered when switcher change its state
     *
     * @param switcher:   the view
     */
    void onSwitcherChanged(Switcher switcher, boolean b, boolean fromSyncUI);
}
