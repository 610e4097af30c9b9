/*
 * Fragment for the web-filter protection-level screen. onCreateView inflates the layout and wires
 * the level radios, rows, category list and enable switch; onActivityCreated then registers
 * observers and click handlers on those views, so it relies on onCreateView having run first.
 * onResume syncs the switch and controls with CategorySelection, login and accessibility state,
 * and shows the warning or tutorial overlay. Those overlays are positioned by a
 * WebFilterLayoutListener after layout. First-visit flags are kept in MMKV, so one-time hints
 * survive restarts.
 */
package app.lock.ui;

import com.pelsavio.tmmspersonal.R;


import app.billing.BillingManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;
import com.pelsavio.android.base.accessibility.TmA11yService;
import com.pelsavio.socialprivacyscanner.core.controller.DispatchRunnable;
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.HintLockSettingActivity;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpBWListActivity;
import com.pelsavio.tmmssuite.service.NetworkJobManager;

import app.teltebex.ui.TouchListener;
import app.billing.BillingResultLiveData;
import app.compat2.CheckerAdapter;
import app.dispatch2.TaggedHolder;
import app.guide.listener.DebouncedClickListener;
import app.log.AppGlobals;
import app.log.Logger2;
import app.observer.FragmentObserver;
import category.CategorySelection;
import app.prefs.PrefsHolder;
import app.resources2.WtpListAdapter;
import app.state.MutedField;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

public class WebsiteFilterFragment extends Fragment {

    public static final String TAG = Logger2.tagFor(WebsiteFilterFragment.class);
    /**
     * Static two-way maps between level numbers 0, 1, 2 and 9 and their radio ids. They are shared
     * by all instances and refilled on each onCreate; put overwrites, so refilling never
     * duplicates entries.
     */
    public static final SparseIntArray levelToViewId = new SparseIntArray();
    public static final SparseIntArray viewIdToLevel = new SparseIntArray();
    public BillingResultLiveData levelViewModel;
    public MutedField hintViewModel;
    public FrameLayout lockOverlay = null;
    public RelativeLayout levelContainer = null;
    public LinearLayout tutorialLayout = null;
    public ImageView helpIcon = null;
    public TextView tutorialText = null;
    public ImageView markerIcon = null;
    public RelativeLayout rowLevelA = null;
    public RelativeLayout rowLevelB = null;
    public RelativeLayout rowLevelC = null;
    public TextView statusText;
    public TextView levelTitleText = null;
    public TextView descriptionText;
    public Switcher enableSwitch = null;
    public BillingResultLiveData settingsViewModel;
    /**
     * updateLevelSelection walks levelRadios, levelTitles and levelDividers with one index, so all
     * three must have the same length; they have four entries each here.
     */
    public RadioButton[] levelRadios;
    public TextView[] levelTitles;
    public View[] levelDividers;
    public RelativeLayout contentLayout = null;
    public RelativeLayout warningLayout = null;
    public ImageView warningIcon = null;
    public WtpListAdapter adapter;
    /**
     * Pixel value of 16 dp, set in onCreate and used to enlarge the rectangle in computeHoleRect.
     */
    public int padding = 0;
    /**
     * Four Integer entries, 0 to 3, handed to WtpListAdapter; onCreateView clears the list before
     * refilling it.
     */
    public final ArrayList levelItems = new ArrayList();
    public RecyclerView recyclerView;
    /**
     * Set when onResume shows the tutorial; onDestroy then records that the first visit has
     * passed.
     */
    public boolean tutorialShown = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields across configuration changes while its view is
        // recreated, which is why onCreateView clears levelItems before adding to it.
        setRetainInstance(true);
        padding = AppUtils.dpToPx(getActivity(), 16.0f);
        levelToViewId.put(0, R.id.rb_pc_level_close);
        levelToViewId.put(1, R.id.rb_pc_level_fair);
        levelToViewId.put(2, R.id.rb_pc_level_invested);
        levelToViewId.put(9, R.id.rb_pc_level_off);
        viewIdToLevel.put(R.id.rb_pc_level_close, 0);
        viewIdToLevel.put(R.id.rb_pc_level_fair, 1);
        viewIdToLevel.put(R.id.rb_pc_level_invested, 2);
        viewIdToLevel.put(R.id.rb_pc_level_off, 9);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity();
        levelViewModel = new BillingResultLiveData(3);
        getActivity();
        settingsViewModel = new BillingResultLiveData(1);
        getActivity();
        hintViewModel = new MutedField(1);
        ((androidx.room.w_2) levelViewModel.payload).e(
                this, new com.bumptech.glide.g_2(this, 10));
        ((androidx.room.w_2) settingsViewModel.payload).e(
                this, new TaggedHolder(this, 23));
        hintViewModel.data.e(this, new FragmentObserver(this, 8));
        // Every radio gets a handler with mode 1; the three rows get modes 2 to 4 and the help
        // icon gets mode 5, each wrapped in a DebouncedClickListener. These views exist only after
        // onCreateView.
        for (int i = 0; i < levelRadios.length; i++) {
            levelRadios[i].setOnClickListener(new DebouncedClickListener(
                    new BillingManager(this, 1)));
        }
        rowLevelA.setOnClickListener(new DebouncedClickListener(
                new BillingManager(this, 2)));
        rowLevelB.setOnClickListener(new DebouncedClickListener(
                new BillingManager(this, 3)));
        rowLevelC.setOnClickListener(new DebouncedClickListener(
                new BillingManager(this, 4)));
        helpIcon.setOnClickListener(new DebouncedClickListener(
                new BillingManager(this, 5)));
    }

    public final void updateLevelSelection(int level, boolean filterEnabled) {
        // Applies and logs the level only when it differs from the stored one, avoiding a
        // redundant write.
        if (CategorySelection.getFilterLevel() != level) {
            CategorySelection.applyLevel(level);
            StringBuilder sb = new StringBuilder();
            sb.append("setParentControlLevel: ");
            sb.append(level);
            Logger2.info(TAG, sb.toString());
        }
        // SparseIntArray.get returns 0 for a level that is not in the map.
        int checkedId = levelToViewId.get(level);
        // Example: level 1 with the filter enabled maps to rb_pc_level_fair. The radio with that
        // id is checked, the title at the same index turns bold and that divider becomes visible,
        // while the others are reset. With filterEnabled false, every radio is unchecked whatever
        // the level.
        for (int i = 0; i < levelRadios.length; i++) {
            if (filterEnabled && checkedId == levelRadios[i].getId()) {
                levelRadios[i].setChecked(true);
                levelTitles[i].setTypeface(null, Typeface.BOLD);
                levelDividers[i].setVisibility(View.VISIBLE);
            } else {
                levelRadios[i].setChecked(false);
                levelTitles[i].setTypeface(null, Typeface.NORMAL);
                levelDividers[i].setVisibility(View.INVISIBLE);
            }
        }
        // Redraws the category list so it reflects the new selection.
        adapter.notifyDataSetChanged();
    }

    public final void disableFilterControls() {
        // Greys the overlay and turns off every level row and radio so the level cannot be
        // changed.
        lockOverlay.setForeground(getResources().getDrawable(R.drawable.locked_gray));
        lockOverlay.setEnabled(false);
        rowLevelA.setClickable(false);
        rowLevelB.setClickable(false);
        rowLevelC.setClickable(false);
        for (int i = 0; i < levelRadios.length; i++) {
            levelRadios[i].setClickable(false);
            levelRadios[i].setEnabled(false);
        }
    }

    public final void enableFilterControls() {
        // Does nothing at all unless the accessibility service is enabled, so controls stay
        // disabled without it.
        if (TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application)) {
            if (!PersonalStorage.shouldSkipPromotion()) {
                MMKV prefs = PrefsHolder.mmkv;
                // The flag is written before the toast, so the promotion appears at most once even
                // if later steps fail.
                if (!prefs.getBoolean("pc_promote_cs_shown", false)) {
                    prefs.putBoolean("pc_promote_cs_shown", true);
                    AppUtils.showToast(getActivity().getApplicationContext(), R.drawable.ic_blocked_300,
                            R.string.btn_text_get_send, 0);
                }
            }
            lockOverlay.setForeground(null);
            lockOverlay.setEnabled(true);
            rowLevelA.setClickable(true);
            rowLevelB.setClickable(true);
            rowLevelC.setClickable(true);
            for (int i = 0; i < levelRadios.length; i++) {
                levelRadios[i].setClickable(true);
                levelRadios[i].setEnabled(true);
            }
            // Re-reads the stored state so the re-enabled radios show the current level.
            boolean filterEnabled = CategorySelection.isFilterEnabled();
            int level = CategorySelection.getFilterLevel();
            updateLevelSelection(level, filterEnabled);
        }
    }

    public final HoleRect computeHoleRect() {
        HoleRect holeRect = new HoleRect();
        View layoutLevel = getActivity().findViewById(R.id.layoutLevel);
        int screenWidth = AppUtils.getScreenWidth(getActivity());
        int[] location = new int[2];
        layoutLevel.getLocationOnScreen(location);
        StringBuilder sb = new StringBuilder();
        sb.append("layoutLevel location: ");
        sb.append(location[0]);
        sb.append(", ");
        sb.append(location[1]);
        String sb2 = sb.toString();
        Logger2.debug(TAG, sb2);
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        StringBuilder sb3 = new StringBuilder();
        sb3.append("frame: ");
        sb3.append(frame.toString());
        Logger2.debug(TAG, sb3.toString());
        // Left is measured back from the screen's right edge using the view width, not from
        // location[0].
        holeRect.left = screenWidth - layoutLevel.getWidth();
        // Subtracting the visible frame's top turns a screen y into a y within the window's
        // visible area.
        holeRect.top = location[1] - frame.top;
        holeRect.width = layoutLevel.getWidth();
        int height = layoutLevel.getHeight();
        // Grow the highlighted area by the padding on the left, top and right
        holeRect.left -= padding;
        holeRect.top -= padding;
        holeRect.width += (padding * 2);
        // Top moved up by one padding, so adding one padding to the height keeps the bottom edge
        // where it was.
        holeRect.height = (height + padding);
        return holeRect;
    }

    public final void openWtpList(int listType) {
        Intent listIntent = new Intent();
        listIntent.setClass(getActivity(), WtpBWListActivity.class);
        // The list type comes from the caller, and the page tag identifies this screen to the list
        // activity.
        listIntent.putExtra("wtp_list_type", listType);
        listIntent.putExtra("self_lock_page_tag", "pc");
        startActivity(listIntent);
    }

    public final void showHintOverlay(HoleRect holeRect) {
        StringBuilder sb = new StringBuilder();
        sb.append("showHint holeRect: ");
        sb.append(holeRect);
        Logger2.info(TAG, sb.toString());
        Bundle args = new Bundle();
        // The rectangle travels as a Serializable under "hint_extra_hole_rect";
        // HintLockSettingActivity receives it along with hint type 3.
        args.putSerializable("hint_extra_hole_rect", holeRect);
        Intent intent = new Intent(getActivity(), HintLockSettingActivity.class);
        intent.addFlags(67108864);
        intent.putExtra("hint_extra_type", 3);
        intent.putExtras(args);
        getActivity().startActivity(intent);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets the upgrade flag every time the view is created.
        PrefsHolder.mmkv.putBoolean("website_filter_upgraded", false);
        View view = inflater.inflate(R.layout.fragment_website_filter, container, false);
        contentLayout = (RelativeLayout) view.findViewById(R.id.rlContent);
        lockOverlay = (FrameLayout) view.findViewById(R.id.fl_lock_overlays);
        levelContainer = (RelativeLayout) view.findViewById(R.id.rl_level_container);
        tutorialLayout = (LinearLayout) view.findViewById(R.id.ll_tutorial);
        helpIcon = (ImageView) view.findViewById(R.id.iv_help);
        tutorialText = (TextView) view.findViewById(R.id.tv_disable_notification);
        markerIcon = (ImageView) view.findViewById(R.id.img_arrow);
        view.findViewById(R.id.tv_disable_notification_message).setVisibility(View.GONE);
        view.findViewById(R.id.iv_tutorial_dismiss).setVisibility(View.GONE);
        warningIcon = (ImageView) view.findViewById(R.id.warning_marker_icon);
        warningLayout = (RelativeLayout) view.findViewById(R.id.warning_onboarding_layout);
        TextView warningTextView = (TextView) view.findViewById(R.id.tv_warning_text);
        warningTextView.setText(R.string.allow_permission_warning_web_filter);
        // The warning starts hidden; onResume shows it when accessibility is off, and tapping it
        // opens the permission page.
        warningLayout.setVisibility(View.GONE);
        warningLayout.setOnClickListener(new DebouncedClickListener(
                new WebFilterPermissionClickListener(this)));
        ((ImageView) view.findViewById(R.id.img_icon)).setImageResource(R.drawable.parental_control_icons_general_warning_900);
        levelRadios = (new RadioButton[]{
                view.findViewById(R.id.rb_pc_level_invested),
                view.findViewById(R.id.rb_pc_level_fair),
                view.findViewById(R.id.rb_pc_level_close),
                view.findViewById(R.id.rb_pc_level_off)
        });
        TextView levelCloseTitle = (TextView) view.findViewById(R.id.tv_pc_level_close);
        TextView levelFairTitle = (TextView) view.findViewById(R.id.tv_pc_level_fair);
        TextView levelInvestedTitle = (TextView) view.findViewById(R.id.tv_pc_level_invested);
        TextView levelOffTitle = (TextView) view.findViewById(R.id.tv_pc_level_off);
        this.levelTitles = (new TextView[]{ levelCloseTitle, levelFairTitle, levelInvestedTitle, levelOffTitle });
        // Upper-casing with Locale.ENGLISH keeps the comparisons below independent of the device
        // language.
        String languageStr = AppUtils.getLocaleName(getActivity()).toUpperCase(Locale.ENGLISH);
        float widthDpi = 0.0f;
        int screenWidthPx = AppUtils.getScreenWidth(getActivity());
        Context ctx = getActivity();
        // widthDpi stays 0 when the screen width is 0, and 0 still passes the 420 dp test below.
        // When the fragment has no activity, the application context supplies the density instead.
        if (screenWidthPx != 0) {
            if (ctx == null) {
                ctx = AppGlobals.appContext;
            }
            widthDpi = (float) screenWidthPx / ctx.getResources().getDisplayMetrics().density;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("locale: ");
        sb.append(languageStr);
        sb.append(", screenWidthInDp: ");
        sb.append(widthDpi);
        Logger2.info(TAG, sb.toString());
        // Narrow screens use a smaller title font for languages with long level names
        if (widthDpi <= 420.0f) {
            float fontSize = -1.0f;
            // Substring matches, so any locale name containing these letters qualifies. Example: a
            // 1080 px screen at density 2.625 is about 411 dp; "FR_FR" gives 12, "DE_DE" gives 11,
            // and other locales keep -1 and their default size.
            if (!languageStr.contains("FR") && !languageStr.contains("IT") && !languageStr.contains("PT_BR")) {
                if (languageStr.contains("DE") || languageStr.contains("ER") || languageStr.contains("VI")) {
                    fontSize = 11.0f;
                }
            } else {
                fontSize = 12.0f;
            }
            if (fontSize > 0.0f) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("set level title font size: ");
                sb2.append(fontSize);
                Logger2.info(TAG, sb2.toString());
                for (int i = 0; i < levelTitles.length; i++) {
                    levelTitles[i].setTextSize(fontSize);
                }
            }
        }
        levelDividers = (new View[]{
                view.findViewById(R.id.bottom_divider_close),
                view.findViewById(R.id.bottom_divider_fair),
                view.findViewById(R.id.bottom_divider_invested),
                view.findViewById(R.id.bottom_divider_off)
        });
        // Clearing first keeps a recreated view from getting a second set of entries.
        levelItems.clear();
        levelItems.add(0);
        levelItems.add(1);
        levelItems.add(2);
        levelItems.add(3);
        adapter = new WtpListAdapter(this, getActivity(), levelItems);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_pc_categories);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        rowLevelA = (RelativeLayout) view.findViewById(R.id.rl_pc_level_close);
        rowLevelB = (RelativeLayout) view.findViewById(R.id.rl_pc_level_invested);
        rowLevelC = (RelativeLayout) view.findViewById(R.id.rl_pc_level_fair);
        levelTitleText = (TextView) view.findViewById(R.id.tv_protection_level_title);
        TextView levelChooseText = (TextView) view.findViewById(R.id.tv_level_choose);
        View.OnClickListener levelChooseListener = new BillingManager(this, 0);
        levelChooseText.setOnClickListener(new DebouncedClickListener(levelChooseListener));
        contentLayout.setVisibility(View.VISIBLE);
        descriptionText = (TextView) view.findViewById(R.id.tv_description);
        statusText = (TextView) view.findViewById(R.id.textViewStatus);
        enableSwitch = (Switcher) view.findViewById(R.id.switchPC);
        // The switch reports its changes through this CheckerAdapter with mode 8.
        enableSwitch.listener = new CheckerAdapter(this, 8);
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.sv_level_container);
        scrollView.setOnTouchListener(new TouchListener(this, 1));
        return view;
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This may run before onCreateView, hence the null check on enableSwitch. The stored
        // first-start flag makes the delayed dispatch happen once; whichever of this method or
        // onResume fires first sets it, and the other then skips.
        if (isVisibleToUser && enableSwitch != null && enableSwitch.checked && TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application) && !PrefsHolder.mmkv.getBoolean("website_filter_first_start", false)) {
            lockOverlay.postDelayed(new DispatchRunnable(this, "setUserVisibleHint", 11), 300L);
            PrefsHolder.mmkv.putBoolean("website_filter_first_start", true);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("WebsiteFilterPageFragment setUserVisibleHint isVisibleToUser=");
        sb.append(isVisibleToUser);
        Logger2.info(TAG, sb.toString());
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The switch is first synced from CategorySelection, then forced off below unless the user
        // is logged in, the filter is enabled and accessibility is on.
        enableSwitch.setChecked(CategorySelection.isFilterEnabled());
        if (NetworkJobManager.getInstance(getActivity()).isLogin() && CategorySelection.isFilterEnabled()
                && TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application)) {
            enableFilterControls();
        } else {
            disableFilterControls();
            enableSwitch.setChecked(false);
        }
        // Without accessibility, the warning is shown and a mode-0 listener centres its icon over
        // the switch after the next layout. Any exception, such as a missing activity, is only
        // printed.
        if (!TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application)) {
            warningLayout.setVisibility(View.VISIBLE);
            try {
                ViewTreeObserver vto = getActivity().getWindow().getDecorView().getViewTreeObserver();
                if (vto != null && vto.isAlive()) {
                    vto.addOnGlobalLayoutListener(new WebFilterLayoutListener(this, vto, 0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            warningLayout.setVisibility(View.GONE);
        }
        // Reads enableSwitch.checked after the sync above, so it sees the corrected value.
        if (getUserVisibleHint() && enableSwitch.checked && !PrefsHolder.mmkv.getBoolean("website_filter_first_start", false)) {
            lockOverlay.postDelayed(new DispatchRunnable(this, "OnResume", 11), 300L);
            PrefsHolder.mmkv.putBoolean("website_filter_first_start", true);
        }
        // The tutorial appears only when accessibility is on, the user is logged in,
        // "wtp_first_enter" is still true (the default) and the switch is off. A mode-1 listener
        // then places the marker and tutorial below the switch.
        if (TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application) && NetworkJobManager.getInstance(getActivity()).isLogin() && PrefsHolder.mmkv.getBoolean("wtp_first_enter", true) && !enableSwitch.checked) {
            tutorialLayout.setVisibility(View.VISIBLE);
            tutorialText.setText(R.string.set_turn_on_answer);
            try {
                ViewTreeObserver viewTreeObserver = getActivity().getWindow().getDecorView().getViewTreeObserver();
                if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(new WebFilterLayoutListener(this, viewTreeObserver, 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            tutorialShown = true;
        } else {
            tutorialLayout.setVisibility(8);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears the first-enter flag only when the tutorial was actually shown, so it keeps
        // appearing on later visits until then.
        if (tutorialShown) {
            PrefsHolder.mmkv.putBoolean("wtp_first_enter", false);
        }
    }
}
