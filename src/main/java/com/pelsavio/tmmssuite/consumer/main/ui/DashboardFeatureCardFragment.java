/*
 * Builds and maintains the dashboard grid of feature cards shown inside MainActivity. onCreate
 * asks each id in FeatureCardInfo.featureIds whether its feature is visible. For each visible one
 * it builds a card holding a status text, a data value and a CardAction, chosen by license,
 * settings and stored summaries. onCreateView pads those cards with placeholder cards (ids -1 and
 * -2) and gives the padded list to a FeatureCardAdapter backing a GridView. The refresh methods
 * rebuild chosen cards in both lists, re-pad, notify the adapter and measure the grid so its
 * height and MainActivity's copy of it fit the content. onAttach must run first, because the
 * context, activity and column count it sets are read by onCreate and the card builders.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelsavio.optimizer.memory.LowMemoryChecker;
import com.pelsavio.optimizer.tuner.SystemTuner;
import com.pelsavio.socialprivacyscanner.WelcomeActivity;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.antimalware.config.AntimalwareConfig;
import com.pelsavio.tmmssuite.antimalware.scan.ScanAgent;
import com.pelsavio.tmmssuite.antispam.settings.AutoReplyManager;
import com.pelsavio.tmmssuite.consumer.antispam.LicenseState;
import com.pelsavio.tmmssuite.consumer.parentalControls.AppLockManager;
import com.pelsavio.tmmssuite.consumer.summary.AppConfig;
import com.pelsavio.tmmssuite.consumer.summary.CardSettings;
import com.pelsavio.tmmssuite.consumer.summary.FeatureStatus;
import com.pelsavio.tmmssuite.antimalware.setting.ScanSettings;
import summary.SummaryStore;
import com.pelsavio.tmmssuite.consumer.wtp.im.IMMainActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import util.TmUtils;
import com.pelsavio.tmmssuite.feature.FeatureSettings;
import com.pelsavio.tmmssuite.features.FeatureSettings.Feature;
import com.pelsavio.tmmssuite.license.LicenseChecker;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.settings.AppSettings;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DashboardFeatureCardFragment extends SherlockFragment {
    /**
     * Set true by onAttach and cleared by the first onResume that sees an activity, so onResume
     * can tell the first resume after attaching from a later return to this screen.
     */
    private boolean fromOnAttach = false;

    /**
     * Host activity, cast in onAttach and nulled in onDetach. Card actions, the handler used for
     * delayed work and the grid-height report all go through it, so code that may run after
     * detaching must pass isReady first.
     */
    private MainActivity mainActivity = null;
    /**
     * Application context taken in onAttach; used for singletons, feature checks, summary period
     * texts and date formats.
     */
    private Context appContext = null;

    private GridView featureCardGrid = null;
    private FeatureCardAdapter cardAdapter = null;
    /**
     * Real cards only, in featureIds order at load time. Its size decides how many row-filling
     * placeholders are needed.
     */
    private List<FeatureCardInfo> featureCardInfoList = null;
    /**
     * The real cards followed by placeholders, holding the same FeatureCardInfo objects as
     * featureCardInfoList. This is the list handed to the adapter, and updateFeatureCard keeps
     * both lists holding the same real ids.
     */
    private List<FeatureCardInfo> featureAndDummyCardInfoList = null;

    private NetworkJobManager networkJobManager = null;
    private FeatureStatus featureStatus = null;
    private CardSettings cardSettings = null;
    private ScanSettings scanSettings = null;
    private AppConfig appConfig = null;
    private SystemTuner systemTuner = null;

    /**
     * Read from resources in onAttach. It divides the screen width and is the modulus for padding,
     * so the resource must be positive.
     */
    private int columnCount = 1;
    /**
     * Pixel gap between grid rows, added once per gap by calculateGridHeight.
     */
    private int verticalSpacing = 1;

    /**
     * Written by createAppManagerCard: reset to 0 on each available build of that card and set to
     * 1 when the APK count or total APK size passes its limit. It keeps its last value while the
     * feature is unavailable.
     */
    int apksOccupied = 0;

    /**
     * Runs before onCreate, so the context and column count set here are ready for
     * loadFeatureCards and for appendDummyCards in onCreateView. The cast requires the host to be
     * a MainActivity, or a ClassCastException is thrown.
     */
    @Override
    public void onAttach(Activity activity) {
        Logger.info("FeatureCard", "onAttach()");
        super.onAttach(activity);

        mainActivity = ((MainActivity)activity);
        appContext = activity.getApplicationContext();
        columnCount =
            getResources().getInteger(
                R.integer.dashboard_fc_column_num);
        verticalSpacing =
            getResources().getDimensionPixelSize(
                R.dimen.dashboard_feature_card_grid_vertical_spacing);
        // Marks that the next onResume directly follows attaching.
        fromOnAttach = true;
    }

    /**
     * Builds the real card list once. The singletons are fetched first because the card builders
     * called from loadFeatureCards read networkJobManager and systemTuner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info("FeatureCard", "onCreate()");
        super.onCreate(savedInstanceState);

        // A retained fragment is not destroyed when its activity is recreated. onCreate is skipped
        // then and the card lists survive, while onAttach and onCreateView run again against the
        // new activity.
        setRetainInstance(true);

        networkJobManager = NetworkJobManager.getInstance(appContext);

        featureStatus = FeatureStatus.getInstance();
        cardSettings = CardSettings.getInstance();

        scanSettings = ScanSettings.getInstance();
        appConfig = AppConfig.getInstance();

        systemTuner = SystemTuner.getInstance(appContext);

        featureCardInfoList = loadFeatureCards();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        Logger.info("FeatureCard", "onCreateView()");

        // Re-derived from the current real list on every view creation, so a recreated view gets
        // padding that matches the column count just read in onAttach.
        featureAndDummyCardInfoList = appendDummyCards(featureCardInfoList);

        // The adapter receives MainActivity's featureSectionShown value as it is at this moment.
        cardAdapter =
            new FeatureCardAdapter(appContext, featureAndDummyCardInfoList,
                mainActivity.featureSectionShown);
        cardAdapter.setColumnCount(columnCount);
        cardAdapter.setCardListener(this);

        View root =
            inflater.inflate(R.layout.main_feature_card, container, false);

        featureCardGrid = (GridView)root.findViewById(R.id.feature_card_grid);
        featureCardGrid.setVerticalScrollBarEnabled(false);
        // A transparent selector makes the grid's own press and focus highlight invisible over the
        // cards.
        featureCardGrid.setSelector(android.R.color.transparent);
        featureCardGrid.setAdapter(cardAdapter);
        featureCardGrid.setFocusable(false);

        return root;
    }

    @Override
    public void onDetach() {
        // A retained fragment would otherwise keep the old activity. isReady checks isAdded first,
        // so later calls stop there instead of touching this null field.
        this.mainActivity = null;
        super.onDetach();

        Logger.info("FeatureCard", "onDetach()");
    }

    /**
     * On the first resume after attaching, it only schedules a height reset, and only if
     * MainActivity reports the feature section as not shown yet. On later resumes it asks
     * MainActivity to scroll to the cards, passing 50.
     */
    @Override
    public void onResume() {
        Logger.info("FeatureCard", "onResume() : mFromOnAttach=" + fromOnAttach);
        super.onResume();

        if (mainActivity != null) {
            if(!fromOnAttach) {
                mainActivity.scrollToFeatureCards(50);
            } else {
                if (!mainActivity.featureSectionShown) {
                    refreshCardsDelayed(500);
                }
            }
            // Cleared whenever an activity is present, so only the first resume after each attach
            // takes the height-reset path.
            fromOnAttach = false;
        }
    }

    /**
     * Linear scan returning the position of the first card with the id, or -1 for a null list or
     * no match. For placeholder ids it finds the first placeholder of that kind, which
     * syncDummyCards uses as its cut point.
     */
    private int findCardIndex(List<FeatureCardInfo> list, int cardId) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                FeatureCardInfo cardInfo = list.get(i);
                if (cardInfo.getId() == cardId) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Format a cardinality string for UI
     *
     * @param  zeroResId    The string resource id for the zero case.
     * @param  singularResId    The string resource id for the single case.
     * @param  pluralResId    The string resource id for the plural case.
     * @param  count    The number(positive).
     * @param  args   The numeric values which will be filled into the format string.
     */
    private String formatCountString(int zeroResId, int singularResId,
        int pluralResId, int count, Object... args) {
        // The count, formatted for the default locale (1234 becomes "1,234" with English
        // grouping), always goes first so the resource's first placeholder receives it. Any extra
        // args follow in their order.
        String countString = null;
        Object[] argv;

        // A call with no extra args passes an empty array here, not null, so the first branch is
        // the usual one. The else only covers an explicit null.
        if(args != null) {
            argv = new Object[args.length+1];
            argv[0] = NumberFormat.getNumberInstance().format(count);
            System.arraycopy(args, 0, argv, 1, args.length);
        } else {
            argv = new Object[1];
            argv[0] = NumberFormat.getNumberInstance().format(count);
        }

        // Only 0 and 1 get their own resources, and every other count, negatives included, uses
        // the plural form. For count 3 with one period text, the plural string is formatted with
        // {"3", periodText}.
        switch(count) {
        case 0:
            countString =
                String.format(
                    getResources().getString(zeroResId),
                    argv);
            break;
        case 1:
            countString =
                String.format(
                    getResources().getString(singularResId),
                    argv);
            break;
        default:
            countString =
                String.format(
                    getResources().getString(pluralResId),
                    argv);
            break;
        }

        return countString;
    }

    /**
     * Treats duration as seconds and splits it into whole days, hours and minutes, dropping
     * leftover seconds. For 90061 s: 90061 / 86400 gives 1 day, the remainder 3661 gives 1 hour,
     * and 90061 % 3600 = 61 gives 1 minute.
     */
    private String formatDuration(long duration) {
        long oneDay = 1 * 24 * 60 * 60;
        long oneHour = 1 * 60 * 60;
        long oneMinute = 1 * 60;

        int day = (int) (duration / oneDay);
        int hour = (int) ((duration % oneDay) / oneHour);
        int minute = (int) ((duration % oneHour) / oneMinute);

        String durationDay = "";
        String durationHour = "";
        String durationMinute = "";
        // Zero parts produce no text, so 7200 s shows only the hour part.
        if(day != 0) {
            durationDay =
                String.format(
                    getResources().getString(
                        R.string.day_simple),
                    day);
        }
        if(hour != 0) {
            durationHour =
                String.format(
                    getResources().getString(
                        R.string.hour_simple),
                    hour);
        }
        if(minute != 0) {
            durationMinute =
                String.format(
                    getResources().getString(
                        R.string.minute_simple),
                    minute);
        }

        String displayDuration = durationDay;
        // A space goes in only between two non-empty parts, so a day and minutes with no hours
        // still get exactly one space between them.
        if((displayDuration.length() > 0 && durationHour.length() > 0)){
            displayDuration += " ";
        }
        displayDuration += durationHour;
        if((displayDuration.length() > 0 && durationMinute.length() > 0)){
            displayDuration += " ";
        }
        displayDuration += durationMinute;

        // Anything under a minute, 0 included, is shown as 1 minute rather than an empty string.
        if (displayDuration.length() == 0) {
            displayDuration =
                String.format(
                    getResources().getString(R.string.minute_simple), 1);
        }

        return displayDuration;
    }

    /**
     * Returns a new list of the real cards plus padding, or null for a null input. Unless a Cessp
     * license with auto-renew is active, it adds -1 fillers to complete the last row and then two
     * full rows of -2 cards.
     */
    private List<FeatureCardInfo> appendDummyCards(List<FeatureCardInfo> list) {
        List<FeatureCardInfo> infoList = null;
        if (list != null) {
            int num = list.size();
            infoList = new ArrayList<FeatureCardInfo>();
            infoList.addAll(list);

            boolean isABOOperating = LicenseState.isCesspLicense() && NetworkJobManager.getInstance(appContext).isAutoRenew();
            if(isABOOperating == false){
                // With 7 cards and 3 columns: remainder 1, then (3 - 1) % 3 = 2 fillers, then 6
                // trailing cards, 15 in all. With 6 cards, the outer modulus turns 3 into 0
                // fillers.
                int remainder = num % columnCount;

                int count = (columnCount - remainder) % columnCount;
                for (int i = 0; i < count; i++) {
                    infoList.add(createFeatureCard(-1));
                }

                count = columnCount * 2;
                for (int i = 0; i < count; i++) {
                    infoList.add(createFeatureCard(-2));
                }
            }
        }

        return infoList;
    }

    /**
     * Gives where a card with id fid goes: before the first card with a larger id or before the
     * first placeholder, at the end when neither exists, and 0 for a null list. For ids [0, 2, 7,
     * -1, -2] and fid 4 it returns 2. Ascending id order is kept only if the real cards are
     * already ascending.
     */
    private int findInsertIndex(List<FeatureCardInfo> list, int fid) {
        int index = 0;

        if (list != null) {
            index = list.size();

            for (int i = 0; i < list.size(); i++) {
                int f = list.get(i).getId();
                // Negative number here represents dummy card
                if (fid < f || f == -1 || f == -2) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Picks the largest unit with at least one whole unit, using integer division, and only GB
     * shows decimals. 1610612736 bytes gives "1.50GB". 5500000 bytes gives "5MB" because MB and KB
     * are truncated. Anything below 1024, zero included, shows "1KB".
     */
    private String formatByteSize(long bytes) {
        String octets = null;
        if (bytes / (1024*1024*1024) > 0) {
            // String.format uses the default locale here, so the decimal separator follows the
            // device language.
            octets = String.format("%.2fGB", bytes / (double)(1024*1024*1024));
        } else if (bytes / (1024*1024) > 0) {
            octets = bytes / (1024*1024) + "MB";
        } else if (bytes / 1024 > 0) {
            octets = bytes / 1024 + "KB";
        } else {
            octets = "1KB";
        }
        return octets;
    }

    /**
     * Requires the grid view to exist. setLayoutParams makes the grid lay out again at the given
     * pixel height.
     */
    private void setGridHeight(int height) {
        ViewGroup.LayoutParams params =  featureCardGrid.getLayoutParams();
        params.height = height;
        featureCardGrid.setLayoutParams(params);
    }

    /**
     * Rebuilds the named cards in place, then the padding, then redraws and re-measures. It
     * returns early when the fragment is not added or the view has not been created yet.
     */
    private void refreshFeatureCards(List<Integer> fids) {
        com.pelsavio.tmmssuite.core.sys.Logger
            .info("FeatureCard",
                "refreshFeatureCards: " + Arrays.toString(fids.toArray()));

        if (!isAdded() || featureCardGrid == null) {
            return;
        }

        for (int fid : fids) {
            updateFeatureCard(fid);
        }

        // Must follow the updates, since the filler count depends on the new number of real cards.
        // refreshAdapter then tells the adapter about both kinds of change at once.
        syncDummyCards();
        refreshAdapter();

        // Makes the grid redraw the children already on screen with the changed card data.
        featureCardGrid.invalidateViews();
        // Need to recalculate the new card height
        resetGridHeight();
    }

    /**
     * Adds, replaces or removes one real card in both lists so they keep holding the same ids. It
     * relies on an id being in featureCardInfoList exactly when it is in the padded list, so
     * index1 is a valid position whenever index2 is not -1. Synchronized on the fragment so two
     * updates cannot interleave.
     */
    private synchronized void updateFeatureCard(int fid) {
        if (featureCardInfoList == null || featureAndDummyCardInfoList == null) {
            com.pelsavio.tmmssuite.core.sys.Logger
                .info("FeatureCard",
                    "updateFeatureCardInfoList() : mFeatureCardInfoList or mFeatureAndDummyCardInfoList is null.");
            return;
        }

        int index1 = findCardIndex(featureCardInfoList, fid);
        int index2 = findCardIndex(featureAndDummyCardInfoList, fid);

        // A visible card is rebuilt from current state and a hidden one is removed. A card that is
        // hidden and absent is left alone.
        boolean showCard = isFeatureShown(fid);

        FeatureCardInfo cardInfo;
        if (showCard) {
            cardInfo = createFeatureCard(fid);
            if(cardInfo == null) {
                com.pelsavio.tmmssuite.core.sys.Logger
                    .info("FeatureCard",
                        "updateFeatureCardInfoList() : invalid fid(" + fid + ")");
            } else {
                // Already present: replace in place so the card keeps its grid position.
                if (index2 != -1) {
                    featureCardInfoList.set(index1, cardInfo);
                    featureAndDummyCardInfoList.set(index2, cardInfo);
                } else {
                    // New card: each list gets its own insert position. In the padded list,
                    // findInsertIndex stops at the first placeholder, so the card lands before the
                    // padding.
                    featureCardInfoList.add(findInsertIndex(featureCardInfoList, fid), cardInfo);
                    featureAndDummyCardInfoList.add(findInsertIndex(featureAndDummyCardInfoList, fid), cardInfo);
                }
            }
        } else {
            if (index2 != -1) {
                featureCardInfoList.remove(index1);
                featureAndDummyCardInfoList.remove(index2);
            }
        }
    }

    /**
     * Maps a card id to its Feature visibility check. Id 11 is always shown, and any id without a
     * case, such as 5, 9 or a placeholder id, is logged and reported hidden.
     */
    private boolean isFeatureShown(int fid) {
        boolean showFeatureCard = false;
        switch (fid) {
        case 0:
            showFeatureCard =
                FeatureSettings.isFeatureVisible(appContext, Feature.THREAT_SCAN);
            break;
        case 1:
            showFeatureCard =
                FeatureSettings.isFeatureVisible(appContext, Feature.PRIVACY_SCAN);
            break;
        case 2:
            showFeatureCard =
                FeatureSettings.isFeatureVisible(appContext, Feature.SURF_SECURITY);
            break;
        case 3:
            showFeatureCard =
                FeatureSettings
                    .isFeatureVisible(appContext, Feature.CALL_TEXT_SECURITY);
            break;
        case 4:
            showFeatureCard =
                FeatureSettings.isFeatureVisible(appContext,
                    Feature.LOST_DEVICE_PROTECTION);
            break;
        case 6:
            showFeatureCard =
                FeatureSettings.isFeatureVisible(appContext, Feature.FPSA);
            break;
        case 7:
            showFeatureCard =
                FeatureSettings.isFeatureVisible(appContext, Feature.OPTIMIZER);
            break;
        case 8:
            showFeatureCard =
                FeatureSettings.isFeatureVisible(appContext,
                    Feature.APP_MANAGER);
            break;
        case 11:
            showFeatureCard = true;
            break;
        case 10:
            showFeatureCard =
                FeatureSettings.isFeatureVisible(appContext,
                    Feature.IM_SECURITY);
            break;
        default:
            com.pelsavio.tmmssuite.core.sys.Logger
                .info("FeatureCard",
                    "isShowFeatureCard() : invalid fid(" + fid + ")");
        }

        return showFeatureCard;
    }

    /**
     * Dispatches to the builder for the id. Placeholder ids -1, -2 and -3 get empty cards, and ids
     * with no case, including 1 and 5, are logged and give null.
     */
    private FeatureCardInfo createFeatureCard(int fid) {
        FeatureCardInfo cardInfo = null;
        switch (fid) {
        case 0:
            cardInfo = createScannerCard();
            break;
        case 2:
            cardInfo = createSafeSurfCard();
            break;
        case 3:
            cardInfo = createCallTextCard();
            break;
        case 4:
            cardInfo = createLostDeviceCard();
            break;
        case 6:
            cardInfo = createFpsaCard();
            break;
        case 7:
            cardInfo = createSystemTunerCard();
            break;
        case 8:
            cardInfo = createAppManagerCard();
            break;
        case 11:
            cardInfo = createParentalControlsCard();
            break;
        case 10:
            cardInfo = createImCard();
            break;
        case -1:
        case -2:
        case -3:
            cardInfo = createDummyCard(fid);
            break;
        default:
            com.pelsavio.tmmssuite.core.sys.Logger
                .info("FeatureCard",
                    "createFeatureCardInfo() : invalid fid(" + fid + ")");
        }

        return cardInfo;
    }

    /**
     * A placeholder has no text and data 0, is neither disabled nor highlighted, and has no
     * action.
     */
    private FeatureCardInfo createDummyCard(int fid) {
        return new FeatureCardInfo(fid, null, 0, false, false, null);
    }

    /**
     * Indexed by card id: entry i says whether the resource for id i reads "disable", ignoring
     * case. Entry 5 reads the backup-restore resource and entry 9 is fixed true. An id outside 0
     * to 11 throws ArrayIndexOutOfBoundsException. All twelve resources are read on every call.
     */
    private boolean isCardDisabled(int featureId) {
        Resources resources = getResources();

        boolean disabled = false;

        boolean[] ret = {
                resources
                        .getString(
                                R.string.license_basic_feature_status_threat_scan)
                        .equalsIgnoreCase("disable"),
                resources
                        .getString(
                                R.string.license_basic_feature_status_privacy_scan)
                        .equalsIgnoreCase("disable"),
                resources
                        .getString(
                                R.string.license_basic_feature_status_surf_security)
                        .equalsIgnoreCase("disable"),
                resources
                        .getString(
                                R.string.license_basic_feature_status_call_text_security)
                        .equalsIgnoreCase("disable"),
                resources
                        .getString(
                                R.string.license_basic_feature_status_lost_device_protection)
                        .equalsIgnoreCase("disable"),
                resources
                        .getString(
                                R.string.license_basic_feature_status_backup_restore)
                        .equalsIgnoreCase("disable"),
                resources
                        .getString(
                                R.string.license_basic_feature_status_fpsa)
                        .equalsIgnoreCase("disable"),
                resources
                        .getString(
                                R.string.license_basic_feature_status_optimizer)
                        .equalsIgnoreCase("disable"),
                resources
                        .getString(
                                R.string.license_basic_feature_status_app_manager)
                        .equalsIgnoreCase("disable"), true,
                resources
                        .getString(
                                R.string.license_basic_feature_status_im_security)
                        .equalsIgnoreCase("disable"),
                resources
                        .getString(
                                R.string.license_basic_feature_status_parental_controls)
                        .equalsIgnoreCase("disable") };

        disabled = ret[featureId];

        // A resource marked "disable" only disables the card when the license is neither basic
        // (type 1) nor Cessp.
        disabled = disabled && !isBasicLicense() && !LicenseState.isCesspLicense();

        return disabled;
    }

    /**
     * Measures the first card of every grid row to compute the whole grid height.
     *
     * @return a more precise height than the estimate height
     */
    private int calculateGridHeight() {
        int totalHeight = 0;
        // Each column's width is the screen width divided by columnCount. Cards are measured at
        // exactly that width with an unspecified height, so each reports its natural height.
        final int parentWidth = getResources().getDisplayMetrics().widthPixels;
        final int itemWidth = parentWidth / columnCount;
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.UNSPECIFIED;
        int i = 0;
        // Steps by columnCount, measuring only the first card of each row and treating it as the
        // row's height. getView is called with no convertView.
        while (i < cardAdapter.getCount()) {
            View view = cardAdapter.getView(i, null, featureCardGrid);
            view.measure(widthSpec, heightSpec);
            totalHeight += view.getMeasuredHeight();
            i += columnCount;
        }
        // Adds one spacing per gap between rows: 15 items in 3 columns gives 5 measured rows and
        // 15 / 3 - 1 = 4 gaps. The division is integer, and an empty adapter yields
        // -verticalSpacing.
        totalHeight += verticalSpacing * (cardAdapter.getCount() / columnCount - 1);
        return totalHeight;
    }

    /**
     * Keeps featureIds order and builds a card for each id whose feature is visible.
     */
    private List<FeatureCardInfo> loadFeatureCards() {
        com.pelsavio.tmmssuite.core.sys.Logger
            .info("FeatureCard", "setFeatureCardInfoList()");
        List<FeatureCardInfo> list = new ArrayList<FeatureCardInfo>();

        for (int fid : FeatureCardInfo.featureIds) {
            if (isFeatureShown(fid)) {
                FeatureCardInfo cardInfo = createFeatureCard(fid);
                list.add(cardInfo);
            }
        }

        return list;
    }

    /**
     * Cuts all padding off the end of the padded list and rebuilds it for the current number of
     * real cards. Cutting starts at the first -1 filler, or at the first -2 card when there is no
     * filler, and assumes every placeholder trails the real cards. When no -2 card exists, nothing
     * is removed.
     */
    private void syncDummyCards() {
        if (featureAndDummyCardInfoList == null || featureCardInfoList == null) {
            return;
        }

        int index = findCardIndex(featureAndDummyCardInfoList, -2);

        boolean hasDummy = index != -1;

        // When this license state holds, padding is removed and none is added, so the list ends
        // with real cards only.
        boolean isABOOperating = LicenseState.isCesspLicense() && NetworkJobManager.getInstance(appContext).isAutoRenew();
        if (hasDummy) {
            int startIndex =
                findCardIndex(featureAndDummyCardInfoList, -1);
            if (startIndex == -1) {
                startIndex = index;
            }

            for (int i = featureAndDummyCardInfoList.size() - 1; i >= startIndex; i--) {
                featureAndDummyCardInfoList.remove(i);
            }
        }

        // Same counts as appendDummyCards: growing from 7 to 8 real cards in 3 columns replaces 2
        // fillers and 6 trailing cards with 1 filler and 6.
        if (isABOOperating == false) {
            int actualCardNum = featureCardInfoList.size();
            int remainder = actualCardNum % columnCount;

            int count = (columnCount - remainder) % columnCount;
            for (int i = 0; i < count; i++) {
                featureAndDummyCardInfoList.add(createFeatureCard(-1));
            }

            count = columnCount * 2;
            for (int i = 0; i < count; i++) {
                featureAndDummyCardInfoList.add(createFeatureCard(-2));
            }
        }
    }

    /**
     * Builds card 0. The first matching branch sets the text, in this order: feature unavailable,
     * scan running, threats found in the last scan, real-time scan off, fixed threats, scanned
     * items, otherwise the default description.
     */
    private FeatureCardInfo createScannerCard() {
        int data = -1;
        SummaryInfo am_last = SummaryStore.getSummary("threat_last_scan_summary");
        SummaryInfo am_fix = SummaryStore.getSummary("threat_fix_summary");
        SummaryInfo am_total = SummaryStore.getSummary("threat_count_summary");

        String threatComput = getString(R.string.main_threat_scanner_desc);

        // Default action for this card. It is replaced with code 11 when the feature is
        // unavailable, as in the other builders.
        CardAction action = new CardAction(mainActivity, 1);

        if (!FeatureSettings.isFeatureAvailable(appContext, Feature.THREAT_SCAN)) {
            if(LicenseState.isCesspLicense()){
                threatComput = getResources().getString(R.string.premium_expired4cessp);
            }else{
                threatComput = getResources().getString(
                        R.string.premium_expired);
            }
            action = new CardAction(mainActivity, 11);
        } else if (ScanAgent.isScanning()) {
            // data is -2 while scanning, the threat count when the last scan found some, and 0 in
            // the fixed, scanned and fallback branches. It stays -1 when the feature is
            // unavailable or real-time scan is off.
            data = -2;
            threatComput = getResources().getString(R.string.scanning_now);
        }
        else if (am_last != null && am_last.getCount() > 0) {
            data = am_last.getCount();
            threatComput = formatCountString(R.string.main_threat_found_zero,
                R.string.main_threat_found_singular, R.string.main_threat_found_plural,
                am_last.getCount(), am_last.getPeriodText(appContext));
        } else if (!AntimalwareConfig.getInstance().get(AntimalwareConfig.REAL_TIME_SCAN).booleanValue()) {
            threatComput = getResources().getString(R.string.enable_real_time_scan);
        } else if (am_fix != null && am_fix.getCount() > 0) {
            data = 0;
            threatComput = formatCountString(R.string.main_threat_fixed_zero,
                R.string.main_threat_fixed_singular, R.string.main_threat_fixed_plural,
                am_fix.getCount(), am_fix.getPeriodText(appContext));
        } else if (am_total != null && am_total.getCount() > 0) {
            data = 0;
            threatComput = formatCountString(R.string.main_threat_scanned_zero,
                R.string.main_threat_scanned_singular, R.string.main_threat_scanned_plural,
                am_total.getCount(), am_total.getPeriodText(appContext));
        } else {
            data = 0;
        }

        FeatureCardInfo cardInfo = new FeatureCardInfo(0,
            threatComput,
            data,
            isCardDisabled(0),
            false,
            action);

        return cardInfo;
    }

    /**
     * Card id 11. Expiry here comes from LicenseChecker rather than FeatureSettings. After that,
     * the sign-in state and then the three permission checks decide which text is built.
     */
    private FeatureCardInfo createParentalControlsCard() {
        int data = -1;
        String parentalControlsPrivacy = null;
        CardAction action = new CardAction(mainActivity, 23);
        if (LicenseChecker.isPremiumExpired(getActivity())) {
            if(LicenseState.isCesspLicense()){
                parentalControlsPrivacy = getResources().getString(R.string.premium_expired4cessp);
            }else{
                parentalControlsPrivacy = getResources().getString(R.string.premium_expired);
            }
            action = new CardAction(mainActivity, 11);
        } else if (!networkJobManager.isLogin()) {
            parentalControlsPrivacy = getResources().getString(R.string.PC_dash_card_desc_has_not_set_up);
        } else if (PermissionUtil.hasUsageAccess(getActivity())
                && PermissionUtil.hasOverlayAccess(getActivity())
                && PermissionUtil.hasSystemPermissions()) {

            // With both app lock and website filter on, the text names the locked-app count and
            // then the filter level. Only levels 0 to 2 append level text.
            boolean applockFull = AppSettings.isAppLockEnabled();
            boolean websiteFilterOn = WtpSettings.getInstance()
                    .get(WtpSettings.WEBSITE_FILTER_ENABLED).booleanValue();

            if (applockFull && websiteFilterOn) {
                int lockedCount = AppLockManager.getInstance().getLockedAppCount();
                // Counts above 1 take the plural string, and 0 and 1 both take the singular.
                if (lockedCount > 1) {
                    parentalControlsPrivacy = String.format(getResources()
                            .getString(R.string.PC_dash_card_desc_enable_all_plural), lockedCount);
                } else {
                    parentalControlsPrivacy = String.format(getResources()
                            .getString(R.string.PC_dash_card_desc_enable_all_singular), lockedCount);
                }

                int filterLevel = WtpSettings.getInstance().get(WtpSettings.FILTER_LEVEL)
                        .intValue();
                switch (filterLevel) {
                case 0:
                    parentalControlsPrivacy += getResources().getString(
                                    R.string.pc_level_0);
                    break;
                case 1:
                    parentalControlsPrivacy += getResources().getString(
                            R.string.pc_level_1);
                    break;
                case 2:
                    parentalControlsPrivacy += getResources().getString(
                            R.string.pc_level_2);
                    break;
                }
                // data becomes 0 only in the three configured branches. It stays -1 for expired,
                // not signed in, nothing enabled and missing permissions.
                data = 0;
            } else if (applockFull) {
                int lockedCount = AppLockManager.getInstance().getLockedAppCount();
                if (lockedCount > 1) {
                    parentalControlsPrivacy = String.format(getResources()
                            .getString(R.string.PC_dash_card_desc_enable_app_lock_plural), lockedCount);
                } else {
                    parentalControlsPrivacy = String.format(getResources()
                            .getString(R.string.PC_dash_card_desc_enable_app_lock_singular), lockedCount);
                }
                data = 0;
            } else if (websiteFilterOn) {
                int filterLevel = WtpSettings.getInstance().get(WtpSettings.FILTER_LEVEL)
                        .intValue();
                parentalControlsPrivacy = getResources().getString(
                        R.string.PC_dash_card_desc_enable_website_filtering);
                switch (filterLevel) {
                case 0:
                    parentalControlsPrivacy += getResources().getString(
                                    R.string.pc_level_0);
                    break;
                case 1:
                    parentalControlsPrivacy += getResources().getString(
                            R.string.pc_level_1);
                    break;
                case 2:
                    parentalControlsPrivacy += getResources().getString(
                            R.string.pc_level_2);
                    break;
                }
                data = 0;
            } else {
                parentalControlsPrivacy = getResources().getString(R.string.PC_dash_card_desc_has_not_set_up);
            }
        } else {
            parentalControlsPrivacy = getResources().getString(R.string.PC_dash_card_desc_without_permissions);
        }

        // For a Cessp license or license type 1, the device-admin text is appended after an HTML
        // line break tag, whichever branch set the text.
        if (LicenseState.isCesspLicense() || LicenseState.getLicenseType() == 1) {
            String suffix = getResources().getString(R.string.permission_device_admin);
            parentalControlsPrivacy += "<br />" + suffix;
        }

        FeatureCardInfo cardInfo = new FeatureCardInfo(11,
                parentalControlsPrivacy,
                data,
                isCardDisabled(11),
                false,
                action);

        return cardInfo;
    }

    /**
     * Card id 2. Order: unavailable, safe surfing off, accessibility needed, blocked count,
     * visited count, otherwise a zero count.
     */
    private FeatureCardInfo createSafeSurfCard() {
        int data = -1;
        SummaryInfo sAnalyzedInfo = SummaryStore.getSummary("safe_surf_concern_summary");
        SummaryInfo sVisitedInfo = SummaryStore.getSummary("safe_surf_count_summary");

        String webFilteringCount;
        CardAction action = new CardAction(mainActivity, 3);

        if (!FeatureSettings.isFeatureAvailable(appContext, Feature.SURF_SECURITY)) {
            if(LicenseState.isCesspLicense()){
                webFilteringCount = getResources().getString(
                        R.string.premium_expired4cessp);
            }else{
                webFilteringCount = getResources().getString(
                        R.string.premium_expired);
            }
            action = new CardAction(mainActivity, 11);
        } else if (!WtpSettings.getInstance().get(WtpSettings.SAFE_SURF_ENABLED).booleanValue()) {
            webFilteringCount = getResources().getString(
                R.string.main_safesurfing_disabled);
        } else {
            // Accessibility is only asked for when WTPService reports support. Without support,
            // the counts are shown anyway.
            if (WTPService.isSupported() && !WTPService.isAccessibilityEnabled()) {
                webFilteringCount = getResources().getString(R.string.main_action_accessibility);
            }
            else if (sAnalyzedInfo != null && sAnalyzedInfo.getCount() > 0) {
                data = 0;
                webFilteringCount = formatCountString(R.string.main_safesurfing_blocked_zero,
                    R.string.main_safesurfing_blocked_singular, R.string.main_safesurfing_blocked_plural,
                    sAnalyzedInfo.getCount(), sAnalyzedInfo.getPeriodText(appContext));
            } else if (sVisitedInfo != null && sVisitedInfo.getCount() > 0) {
                data = 0;
                webFilteringCount = formatCountString(R.string.main_safesurfing_filtered_zero,
                    R.string.main_safesurfing_filtered_singular, R.string.main_safesurfing_filtered_plural,
                    sVisitedInfo.getCount(), sVisitedInfo.getPeriodText(appContext));
            } else {
                // Fallback: count 0 with a one-month period text built from month_singular and 1.
                data = 0;
                // Always show last one month's stats, no matter what the real viewing period is.
                webFilteringCount = formatCountString(R.string.main_safesurfing_filtered_zero,
                    R.string.main_safesurfing_filtered_singular, R.string.main_safesurfing_filtered_plural,
                    0, String.format(getResources().getString(R.string.month_singular), 1));
            }
        }

        FeatureCardInfo cardInfo = new FeatureCardInfo(2,
            webFilteringCount,
            data,
            isCardDisabled(2),
            false,
            action);

        return cardInfo;
    }

    /**
     * Card id 10, shaped like the safe-surf card with an extra check for an installed IM app.
     * IMMainActivity.updateImState is called before any summary or setting is read.
     */
    private FeatureCardInfo createImCard() {
        int data = -1;
        IMMainActivity.updateImState(mainActivity);
        SummaryInfo sAnalyzedInfo = SummaryStore.getSummary("im_warned_summary");
        SummaryInfo sVisitedInfo = SummaryStore.getSummary("im_checked_summary");

        String webFilteringCount;
        CardAction action = new CardAction(mainActivity, 22);

        if (!FeatureSettings.isFeatureAvailable(appContext, Feature.IM_SECURITY)) {
            if(LicenseState.isCesspLicense()){
                webFilteringCount = getResources().getString(
                        R.string.premium_expired4cessp);
            }else{
                webFilteringCount = getResources().getString(
                        R.string.premium_expired);
            }
            action = new CardAction(mainActivity, 11);
        } else if(!ActivityHelper.isImAppInstalled()) {
            webFilteringCount = getResources().getString(R.string.no_im_installed);
        } else if (!WtpSettings.getInstance().get(WtpSettings.IM_ENABLED).booleanValue()) {
            webFilteringCount = getResources().getString(
                R.string.main_im_disabled);
        } else {
            if (WTPService.isSupported() && !WTPService.isAccessibilityEnabled()) {
                webFilteringCount = getResources().getString(R.string.main_action_accessibility);
            }
            else if (sAnalyzedInfo != null && sAnalyzedInfo.getCount() > 0) {
                data = 0;
                webFilteringCount = formatCountString(R.string.main_im_blocked_zero,
                    R.string.main_im_blocked_singular, R.string.main_im_blocked_plural,
                    sAnalyzedInfo.getCount(), sAnalyzedInfo.getPeriodText(appContext));
            } else if (sVisitedInfo != null && sVisitedInfo.getCount() > 0) {
                data = 0;
                webFilteringCount = formatCountString(R.string.main_im_filtered_zero,
                    R.string.main_im_filtered_singular, R.string.main_im_filtered_plural,
                    sVisitedInfo.getCount(), sVisitedInfo.getPeriodText(appContext));
            } else {
                data = 0;
                // Always show last one month's stats, no matter what the real viewing period is.
                webFilteringCount = formatCountString(R.string.main_im_filtered_zero,
                    R.string.main_im_filtered_singular, R.string.main_im_filtered_plural,
                    0, String.format(getResources().getString(R.string.month_singular), 1));
            }
        }

        FeatureCardInfo cardInfo = new FeatureCardInfo(10,
            webFilteringCount,
            data,
            isCardDisabled(10),
            false,
            action);

        return cardInfo;
    }

    /**
     * Card id 3. Order: unavailable, CALL_PHONE permission missing, call/text mode 0, blocked
     * count, checked count, otherwise zero. In every count branch, FeatureSettings.isTextSupported
     * picks the call-and-text strings or the call-only ones.
     */
    private FeatureCardInfo createCallTextCard() {
        int data = -1;
        SummaryInfo sAnalyzedInfo = SummaryStore.getSummary("anti_spam_blocked_summary");
        SummaryInfo sVisitedInfo = SummaryStore.getSummary("anti_spam_checked_summary");

        String antiSpam;
        CardAction action = new CardAction(mainActivity, 4);

        if (!FeatureSettings.isFeatureAvailable(appContext, Feature.CALL_TEXT_SECURITY)) {
            if(LicenseState.isCesspLicense()){
                antiSpam = getResources().getString(R.string.premium_expired4cessp);
            }else{
                antiSpam = getResources().getString(R.string.premium_expired);
            }
            action = new CardAction(mainActivity, 11);
        } else if ((!PermissionUtil.hasPermission((Context) getActivity(), "android.permission.CALL_PHONE"))) {
            antiSpam = getResources().getString(R.string.callblock_marker_phone_permission_des);
        }else if (AutoReplyManager.getInstance().get(AutoReplyManager.CALL_TEXT_MODE)
            .intValue() == 0) {
            antiSpam = getResources().getString(R.string.main_calltext_disabled);
        } else if (sAnalyzedInfo != null && sAnalyzedInfo.getCount() > 0) {
            data = 0;
            if (FeatureSettings.isTextSupported()) {
                antiSpam = formatCountString(R.string.main_calltext_blocked_zero,
                        R.string.main_calltext_blocked_singular, R.string.main_calltext_blocked_plural,
                        sAnalyzedInfo.getCount(), sAnalyzedInfo.getPeriodText(appContext));
            } else {
                antiSpam = formatCountString(R.string.main_calltext_blocked_callonly_zero,
                        R.string.main_calltext_blocked_callonly_singular, R.string.main_calltext_blocked_callonly_plural,
                        sAnalyzedInfo.getCount(), sAnalyzedInfo.getPeriodText(appContext));
            }
         } else if (sVisitedInfo != null && sVisitedInfo.getCount() > 0) {
             data = 0;
             if (FeatureSettings.isTextSupported()) {
                 antiSpam = formatCountString(R.string.main_calltext_checked_zero,
                         R.string.main_calltext_checked_singular, R.string.main_calltext_checked_plural,
                         sVisitedInfo.getCount(), sVisitedInfo.getPeriodText(appContext));
             } else {
                 antiSpam = formatCountString(R.string.main_calltext_checked_callonly_zero,
                         R.string.main_calltext_checked_callonly_singular, R.string.main_calltext_checked_callonly_plural,
                         sVisitedInfo.getCount(), sVisitedInfo.getPeriodText(appContext));
             }
         } else {
             data = 0;
             // Always show last one month's stats, no matter what the real viewing period is.
             if (FeatureSettings.isTextSupported()) {
                 antiSpam = formatCountString(R.string.main_calltext_checked_zero,
                         R.string.main_calltext_checked_singular, R.string.main_calltext_checked_plural,
                         0, String.format(getResources().getString(R.string.month_singular), 1));
             } else {
                 antiSpam = formatCountString(R.string.main_calltext_checked_callonly_zero,
                         R.string.main_calltext_checked_callonly_singular, R.string.main_calltext_checked_callonly_plural,
                         0, String.format(getResources().getString(R.string.month_singular), 1));
             }
         }

        FeatureCardInfo cardInfo = new FeatureCardInfo(3,
            antiSpam,
            data,
            isCardDisabled(3),
            false,
            action);

        return cardInfo;
    }

    /**
     * Card id 4. The expired text needs the feature to be unavailable and the license not free, so
     * a free license falls through to the normal status checks.
     */
    private FeatureCardInfo createLostDeviceCard() {
        int data = -1;
        long pinCommandTime = networkJobManager.getLastRemoteLocateTime();
        long photoTime = AppSettings.getLastPhotoTime();

        String antiTheft;
        CardAction action = new CardAction(mainActivity, 5);

        if (!FeatureSettings.isFeatureAvailable(appContext, Feature.LOST_DEVICE_PROTECTION)
                && !isFreeLicense()) {
            if(LicenseState.isCesspLicense()){
                antiTheft = getResources().getString(R.string.premium_expired4cessp);
            }else{
                antiTheft = getResources().getString(
                        R.string.premium_expired);
            }
            action = new CardAction(mainActivity, 11);
        } else {
            if (!networkJobManager.isLogin()) {
                antiTheft = getResources().getString(R.string.main_ldp_notsignin);
            } else if (networkJobManager.isNeedToRegisterGCM()
                    && networkJobManager.isNeedToRegisterC2DM()) {
                // The no-GCM text is shown only when both the GCM and the C2DM registrations are
                // still needed.
                antiTheft = getResources().getString(R.string.main_ldp_nogcm);
            } else if ((AppSettings.isLocateEnabled() && AppSettings.isLocateAllowed())
                    || AppSettings.isSecretCameraEnabled()) {
                // Inside the outer test (locating on or camera on), this inner test is true
                // exactly when locating is enabled and allowed. It is false only when the secret
                // camera is on and locating is not, which shows the find-my-android text.
                if ((AppSettings.isLocateEnabled() && AppSettings.isLocateAllowed())
                        || !AppSettings.isSecretCameraEnabled()) {
                    // Locating on with the camera off shows the camera-disabled text. With both
                    // on, a photo time wins, then a remote locate time, each formatted as a locale
                    // short date; otherwise the not-located text is shown.
                    if ((AppSettings.isLocateEnabled() && AppSettings.isLocateAllowed())
                            && !AppSettings.isSecretCameraEnabled()) {
                        antiTheft = getResources().getString(R.string.main_ldp_secret_camera_disabled);
                    } else if (photoTime > 0) {
                        antiTheft = String.format(getResources().getString(R.string.main_ldp_photo_taken),
                                DateFormat.getDateFormat(appContext).format(photoTime));
                        data = 0;
                    } else if (pinCommandTime > 0) {
                        antiTheft = String.format(getResources().getString(R.string.main_ldp_located),
                                DateFormat.getDateFormat(appContext).format(pinCommandTime));
                        data = 0;
                    } else {
                        data = 0;
                        antiTheft = getResources().getString(R.string.main_ldp_notlocated);
                    }
                } else {
                    antiTheft = getResources().getString(
                            R.string.main_ldp_find_my_android_disabled);
                }
            } else {
                // Reached when neither locating nor the secret camera is enabled.
                antiTheft = getResources().getString(R.string.main_ldp_disabled);
            }
        }
        // Same suffix rule as in createParentalControlsCard.
        if (LicenseState.isCesspLicense() || LicenseState.getLicenseType() == 1) {
            String suffix = getResources().getString(R.string.permission_device_admin);
            antiTheft += "<br />" + suffix;
        }

        FeatureCardInfo cardInfo = new FeatureCardInfo(4,
            antiTheft,
            data,
            isCardDisabled(4),
            false,
            action);
        return cardInfo;
    }

    /**
     * Card id 8. When the feature is available, action 17 is set and the text depends on stored
     * app and APK counts and sizes.
     */
    private FeatureCardInfo createAppManagerCard() {
        int data = -1;
        CardAction action;
        String comput = null;
        if(!FeatureSettings.isFeatureAvailable(appContext,  Feature.APP_MANAGER)){
            if (LicenseState.isCesspLicense()) {
                comput = getResources().getString(R.string.premium_expired4cessp);
            }else{
                comput = getResources().getString(
                        R.string.premium_expired);
            }
            action = new CardAction(mainActivity, 11);
        } else {
            apksOccupied = 0;
            int count = AppSettings.getAppCount();
            int apkCount = AppSettings.getApkCount();
            // The generic description appears only when both counts are negative.
            if(count >=0 || apkCount >= 0) {
                long occupation = AppSettings.getApkTotalSize();
                // More than 10 APKs, or over 100 MB (104857600 bytes) of them, shows the APK-space
                // text and sets apksOccupied, and data stays -1. For example, 4 APKs totalling 150
                // MB take this branch.
                if(apkCount > 10 || occupation > (100*1024*1024)) {
                    apksOccupied = 1;
                    comput = getResources().getString(R.string.apks_occupied_desc, TmUtils.formatFileSize(occupation));
                } else {
                    // SDK 25 and below also show the total app size, while newer versions show
                    // only the apps label and the count.
                    if(Build.VERSION.SDK_INT <= 25) {
                        long spaceOccupied = AppSettings.getAppTotalSize();
                        comput = getResources().getString(R.string.apps_occupied_desc, count, TmUtils.formatFileSize(spaceOccupied));
                    }else{
                        comput = getResources().getString(R.string.apps) + " " + count;
                    }
                    data = 0;
                }
            } else {
                comput = getResources().getString(R.string.app_manager_description);
                data = 0;
            }
            action = new CardAction(mainActivity, 17);
        }
        FeatureCardInfo cardInfo = new FeatureCardInfo(8,
                comput,
                data,
                isCardDisabled(8),
                false,
                action);
        return cardInfo;
    }

    /**
     * Card id 6. Order: unavailable, not signed in per WelcomeActivity.isFbUserLoginIn, found
     * count (also used as data), fixed count, otherwise the no-concern text with data 0.
     */
    private FeatureCardInfo createFpsaCard() {
        int data = -1;
        SummaryInfo fpsaInfo = SummaryStore.getSummary("fpsa_last_scan_summary");
        SummaryInfo fpsaFixInfo = SummaryStore.getSummary("fpsa_fix_summary");

        String fpsa;
        CardAction action = new CardAction(mainActivity, 7);

        if (!FeatureSettings.isFeatureAvailable(appContext, Feature.FPSA)) {
            if(LicenseState.isCesspLicense()){
                fpsa = getResources().getString(R.string.premium_expired4cessp);
            }else{
                fpsa = getResources().getString(
                        R.string.premium_expired);
            }
            action = new CardAction(mainActivity, 11);
        } else if (!WelcomeActivity.isFbUserLoginIn()) {
            fpsa = getResources().getString(R.string.main_fpsa_notsignin);
        } else if (fpsaInfo != null && fpsaInfo.getCount() > 0) {
            data = fpsaInfo.getCount();
            fpsa = formatCountString(R.string.main_fpsa_found_zero,
                R.string.main_fpsa_found_singular, R.string.main_fpsa_found_plural,
                fpsaInfo.getCount(), fpsaInfo.getPeriodText(appContext));
        } else if (fpsaFixInfo != null && fpsaFixInfo.getCount() > 0) {
            data = 0;
            fpsa = formatCountString(R.string.main_fpsa_fixed_zero,
                R.string.main_fpsa_fixed_singular, R.string.main_fpsa_fixed_plural,
                fpsaFixInfo.getCount(), fpsaFixInfo.getPeriodText(appContext));
        } else {
            data = 0;
            fpsa = getResources().getString(R.string.main_fpsa_noconcern);
        }

        FeatureCardInfo cardInfo = new FeatureCardInfo(6,
            fpsa,
            data,
            isCardDisabled(6),
            false,
            action);

        return cardInfo;
    }

    /**
     * Card id 7. The tuner values are read up front, even when the feature is unavailable, and the
     * highlight flag from SystemTuner goes to the card in every branch.
     */
    private FeatureCardInfo createSystemTunerCard() {
        int data = -1;
        int battery = systemTuner.getBatteryLevel();
        boolean isCharged = systemTuner.isCharging();
        int ratioMem = systemTuner.getMemoryUsage();
        long leftMem = systemTuner.getTotalMemory() - systemTuner.getMemoryUsage();
        boolean highlight = systemTuner.isHighlighted();
        String tuner;
        CardAction action = new CardAction(mainActivity, 14);
        if(!FeatureSettings.isFeatureAvailable(appContext,  Feature.OPTIMIZER)){
            if(LicenseState.isCesspLicense()){
                tuner = getResources().getString(R.string.premium_expired4cessp);
            }else{
                tuner = getResources().getString(
                        R.string.premium_expired);
            }
            action = new CardAction(mainActivity, 11);
        } else {
            // First match wins: battery at or below 10 while not charging, low memory per
            // LowMemoryChecker, battery 1 to 20 while not charging, battery 1 to 80 with charge or
            // discharge time, memory usage 40 or more, then fully charged, charging or discharging
            // time. Battery 15 discharging with memory fine hits the third branch, and battery 90
            // with usage 55 hits the memory branch.
            if (battery <= 10 && !isCharged) {
                tuner = String.format(getResources().getString(R.string.main_systemtuner_lowbattery), battery);
            } else if (LowMemoryChecker.isMemoryLow(mainActivity)) {
                tuner = String.format(getResources().getString(R.string.main_systemtuner_littlememory), ratioMem);
            } else if (battery > 0 && battery <= 20 && !isCharged) {
                tuner = String.format(getResources().getString(R.string.main_systemtuner_lowbattery), battery);
            } else if (battery > 0 && battery <= 80) {
                if (isCharged) {
                    data = 0;
                    // Times go through formatDuration, which reads them as seconds.
                    String time = formatDuration(systemTuner.getChargingTimeLeft());
                    tuner = String.format(getResources().getString(R.string.main_systemtuner_chargingbattery), time);
                } else {
                    data = 0;
                    String time = formatDuration(systemTuner.getBatteryTimeLeft());
                    tuner = String.format(getResources().getString(R.string.main_systemtuner_battery), time);
                }
            } else if (ratioMem >= 40) {
                data = 0;
                // The first figure is total minus available memory and the second is total memory,
                // each through formatByteSize.
                String leftStr = formatByteSize(systemTuner.getTotalMemory() - systemTuner.getAvailableMemory());
                String totalStr = formatByteSize(systemTuner.getTotalMemory());
                tuner = String.format(getResources().getString(R.string.main_systemtuner_memory), leftStr, totalStr);
            } else {
                if (systemTuner.isFullyCharged()) {
                    data = 0;
                    String time = formatDuration(systemTuner.getBatteryTimeLeft());
                    tuner = String.format(getResources().getString(R.string.main_systemtuner_chargedbattery), time);
                } else if (isCharged) {
                    data = 0;
                    String time = formatDuration(systemTuner.getChargingTimeLeft());
                    tuner = String.format(getResources().getString(R.string.main_systemtuner_chargingbattery), time);
                } else {
                    data = 0;
                    String time = formatDuration(systemTuner.getBatteryTimeLeft());
                    tuner = String.format(getResources().getString(R.string.main_systemtuner_battery), time);
                }
            }
        }

        FeatureCardInfo cardInfo = new FeatureCardInfo(7,
            tuner,
            data,
            isCardDisabled(7),
            highlight,
            action);

        return cardInfo;
    }

    /**
     * License type 1 counts as basic, here and in isCardDisabled.
     */
    private boolean isBasicLicense() {
        return LicenseState.getLicenseType() == 1;
    }

    /**
     * True only when the license status bizType equals "" and ActivityHelper reports a free build.
     * createLostDeviceCard uses it to skip the expired text.
     */
    private boolean isFreeLicense() {
        return networkJobManager.getLicenseStatus().bizType.equals("")
                && ActivityHelper.isFreeBuild(appContext);
    }

    /**
     * Covers every id in featureIds, rebuilding, adding or removing each card by its current
     * visibility.
     */
    protected void refreshAllCards() {
        Logger.info("FeatureCard", "refresh all feature cards");
        refreshFeatureCards(FeatureCardInfo.featureIds);
    }

    /**
     * The posted task only re-measures and resizes the grid and does not rebuild card contents.
     * Nothing is posted unless the fragment is ready, and resetGridHeight checks readiness again
     * when the task runs after delay milliseconds.
     */
    public void refreshCardsDelayed(int delay) {
        if (isReady()) {
            mainActivity.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetGridHeight();
                }
            }, delay);
        }
    }

    protected void refreshCardsExceptScanner() {
        Logger.info("FeatureCard",
                "refresh all feature cards except security scan");
        // Copies featureIds so that removing id 0 leaves the shared list unchanged.
        List<Integer> list = new ArrayList<Integer>();
        list.addAll(FeatureCardInfo.featureIds);
        // Integer.valueOf makes remove take an object, deleting the value 0 rather than the
        // element at index 0.
        list.remove(Integer.valueOf(0));

        refreshFeatureCards(list);
    }

    /**
     * isAdded is checked first, so after onDetach the null mainActivity is never dereferenced. The
     * activity must also report itself running.
     */
    public boolean isReady() {
        return isAdded() && !isDetached() && mainActivity.isRunning();
    }

    /**
     * Only valid after onCreateView has built the adapter.
     */
    public List<FeatureCardAdapter.CardKind> getCardTypes() {
        return cardAdapter.getCardKinds();
    }

    /**
     * Measure and set a precise height to the grid and inform MainActivity.
     */
    public void resetGridHeight() {
        // Skipped while not ready, which also covers delayed calls that arrive after detaching.
        if (!isReady()) {
            return;
        }

        // Measures, applies the height to the grid, reports it to MainActivity and logs the
        // elapsed milliseconds. Any exception is printed and the grid keeps its previous height.
        try {
            long timeStart = System.currentTimeMillis();
            final int height = calculateGridHeight();
            setGridHeight(height);
            mainActivity.setFeatureGridHeight(height);
            Logger.debug("FeatureCard",
                    "Reset height cost: "
                            + (System.currentTimeMillis() - timeStart));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds only card 0. Readiness is checked here before logging, and refreshFeatureCards
     * checks again.
     */
    void refreshScannerCards() {
        if (isReady()) {
            Logger.info("FeatureCard", "refreshScannerCards()");
            List<Integer> list = new ArrayList<Integer>();
            list.add(Integer.valueOf(0));
            refreshFeatureCards(list);
        }
    }

    /**
     * Rebuilds only card 7, with the same readiness checks as refreshScannerCards.
     */
    void refreshSystemTunerCard() {
        if (isReady()) {
            Logger.info("FeatureCard", "refreshSystemTunerCard()");
            List<Integer> list = new ArrayList<Integer>();
            list.add(Integer.valueOf(7));
            refreshFeatureCards(list);
        }
    }

    /**
     * Does nothing before onCreateView has built the adapter. The card lists are changed in place
     * before this call, so it only has to signal the change.
     */
    public void refreshAdapter() {
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
        }
    }
}
