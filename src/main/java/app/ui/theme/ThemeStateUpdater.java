/*
 * Runs as a Kotlin coroutine body that refreshes the main screen for one state code and count.
 * invoke builds a fresh copy through create, bound to the given continuation, and then runs
 * invokeSuspend. That method reads the activity behind host and stores pageIndex into its
 * threatCount. It then restyles the scan button, icons, ripple images and count colour for one of
 * four cases chosen from stateCode.
 */
package app.ui.theme;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import com.pelsavio.tmmssuite.consumer.main.ui.MainActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.MainActivityScrollListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import z9.f;
import app.callblock3.ViewUtils;

public final class ThemeStateUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivityScrollListener host;
    public final int pageIndex;
    public final int stateCode;

    /**
     * The first int becomes stateCode and the second pageIndex; create passes them back in that
     * same order, so a copy keeps both values.
     */
    public ThemeStateUpdater(MainActivityScrollListener mainActivity, int i, int i2, f continuation) {
        super(2, continuation);
        this.host = mainActivity;
        this.stateCode = i;
        this.pageIndex = i2;
    }

    @Override
    public final f create(Object obj, f continuation) {
        // The coroutine argument obj is ignored; each copy shares the same host but gets its own
        // continuation.
        return new ThemeStateUpdater(this.host, this.stateCode, this.pageIndex, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // The casts require a CoroutineScope and a continuation of type f; other argument types
        // throw ClassCastException.
        return ((ThemeStateUpdater) create((CoroutineScope) obj, (f) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    /*
     * Updates the main screen views for the given scan state.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        ViewUtils.i(obj);
        MainActivityScrollListener mainActivityScrollListener = this.host;
        int i = this.pageIndex;
        MainActivity mainActivity2 = mainActivityScrollListener.activity;
        mainActivity2.threatCount = i;
        int i2 = this.stateCode;
        // The state code is mapped through s.f.d before branching; results other than 0 to 3
        // change no views, although threatCount has already been updated.
        int d = s.f.d(i2);
        if (d == 0) {
            // Case 0 shows the ready state: the ripple flag is cleared, the count panel is hidden
            // (8 is View.GONE) and the status icon and ready panel are shown (0 is View.VISIBLE).
            mainActivity2.rippleStarted = false;
            mainActivity2.mainScanButton.setBackgroundResource(2131231079);
            mainActivity2.scanIcon.setImageResource(2131230927);
            mainActivity2.countPanel.setVisibility(8);
            mainActivity2.statusIcon.setImageResource(2131231373);
            mainActivity2.statusIcon.setVisibility(0);
            mainActivity2.readyPanel.setVisibility(0);
            mainActivity2.statusTitle.setText(2131888428);
            mainActivity2.statusTitle.setTextColor(mainActivity2.getResources().getColor(2131100044));
        } else if (d == 1) {
            // Cases 1 to 3 share one sequence: hide the ready panel, refresh the count, start the
            // ripple, then apply that case's own button, icon, ripple and colour resources.
            mainActivity2.readyPanel.setVisibility(8);
            mainActivity2.updateCountDisplay();
            mainActivity2.startRippleAnim();
            mainActivity2.mainScanButton.setBackgroundResource(2131231079);
            mainActivity2.scanIcon.setImageResource(2131230927);
            mainActivity2.rippleCircle1.setImageResource(2131231370);
            mainActivity2.rippleCircle2.setImageResource(2131231371);
            mainActivity2.rippleCircle3.setImageResource(2131231372);
            mainActivity2.countLabel.setTextColor(mainActivity2.getResources().getColor(2131099894));
            mainActivity2.shieldIcon.setImageResource(2131231439);
        } else if (d == 2) {
            mainActivity2.readyPanel.setVisibility(8);
            mainActivity2.updateCountDisplay();
            mainActivity2.startRippleAnim();
            mainActivity2.mainScanButton.setBackgroundResource(2131231081);
            mainActivity2.scanIcon.setImageResource(2131230929);
            mainActivity2.rippleCircle1.setImageResource(2131231460);
            mainActivity2.rippleCircle2.setImageResource(2131231461);
            mainActivity2.rippleCircle3.setImageResource(2131231462);
            mainActivity2.shieldIcon.setImageResource(2131231443);
            mainActivity2.countLabel.setTextColor(mainActivity2.getResources().getColor(2131100045));
        } else if (d == 3) {
            mainActivity2.readyPanel.setVisibility(8);
            mainActivity2.updateCountDisplay();
            mainActivity2.startRippleAnim();
            mainActivity2.mainScanButton.setBackgroundResource(2131231080);
            mainActivity2.scanIcon.setImageResource(2131230928);
            mainActivity2.rippleCircle1.setImageResource(2131231423);
            mainActivity2.rippleCircle2.setImageResource(2131231424);
            mainActivity2.rippleCircle3.setImageResource(2131231425);
            mainActivity2.shieldIcon.setImageResource(2131231442);
            mainActivity2.countLabel.setTextColor(mainActivity2.getResources().getColor(2131100046));
        }
        // Returning Unit completes the coroutine without suspending.
        return Unit.INSTANCE;
    }
}
