package app.compat2;

import app.dialog.ActionModeCallback;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Converter;
import kotlin.coroutines.Continuation;

import app.receiver.CheckBoxDialogClickListener;
import app.receiver.DialogCancelListener;
import app.receiver.DispatchWrapper;

import H7.h_2;

import app.guard.SecurityHelper;


import app.report.list.ReportMainAdapter;
import app.report.list.WtpReportAdapter;

import app.debug.JafAlertClickListener;
import app.debug.AdvancedJafController;

import R0.A_2;

import app.text.SplitIterator;
import app.text.SplitRule;

import app.dialog2.DialogBuilder;
import app.dialog2.NotifyItemRunnable;
import app.dialog2.ItemEventListener;

import app.authenticators.AuthenticatorRules;
import app.browserhistory.MpaNetworkUtils;
import app.security.TelephonyFeature;
import app.dispatch4.MultiRoleHandler;
import app.legacy.Bridge;
import com.pelsavio.tmmssuite.util.LogUtil;
import app.login.MultiPurposeHandler;
import app.report.listener.ActivityMessageHandler;
import app.connectivity.ModeRunnable;
import app.settings.PreferenceHelper2;
import app.util.FraudScamReminderMgr;
import report.ReportUtils;
import category.CategorySelection;
import app.storage.DatabaseHelper;

import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.biometric.D_2;
import androidx.biometric.m_2;
import androidx.biometric.o_2;
import androidx.biometric.p_2;
import androidx.biometric.t_2;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.W_2;
import androidx.lifecycle.Observer;
import androidx.lifecycle.a0_2;

import com.tencent.mmkv.MMKV;
import com.pelsavio.appreport.activity.ReportDetailPGMActivity;
import com.pelsavio.appreport.activity.ReportDetailWtpActivity;
import com.pelsavio.mpa.MpaUtil;
import com.pelsavio.optimizer.ui.OptimizerMainEntry;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity;
import com.pelsavio.tmmssuite.consumer.login.ui.SafetyNetBlockingActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WifiScanResultActivity;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.uicomponent.BaseListActivity;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipInputStream;

import retrofit2.HttpException;

/**
 * One adapter serving many callback interfaces. kind picks the role and target holds the object
 * that role works on. Each method casts target to the type its role expects, so calling a method
 * meant for another role fails with ClassCastException.
 */
public class AppCallbackAdapter implements auth.AuthenticationCallback, Callback, Converter, ui.callbacks.OnSwitcherChangedListener, app.report2.SelectionCallback, app.callblock.pattern.PatternCallback, ItemEventListener, dialog.listeners.DialogItemListener, Observer {
    public final int kind;
    public Object target;



    public AppCallbackAdapter(FrameLayout layout, Object view, int kind) {
        this.kind = kind;
        this.target = view;
    }

    /**
     * Role 1: target is the shared DatabaseHelper for "mpa.dat", version 1. The null re-check
     * under the class lock means concurrent callers create only one instance. The application
     * context keeps the helper from holding an activity.
     */
    public AppCallbackAdapter(Context context) {
        kind = 1;
        DatabaseHelper existing = DatabaseHelper.instance;
        DatabaseHelper helper;
        // Lazily create the shared database helper
        synchronized (DatabaseHelper.class) {
            if (DatabaseHelper.instance == null) {
                DatabaseHelper.instance = new DatabaseHelper(context.getApplicationContext(), "mpa.dat", null, 1, 0);
            }
            helper = DatabaseHelper.instance;
        }
        this.target = helper;
    }

    /**
     * Returns null when context is not an a0_2.
     */
    public static t_2 obtainViewModel(Context context) {
        t_2 viewModel = null;
        if (context instanceof a0_2) {
            a0_2 owner = (a0_2) context;
            viewModel = (t_2) new app.usage.db.PermissionDescriptionBinding(owner).get(t_2.class);
        }
        return viewModel;
    }

    public AppCallbackAdapter(EditText editText) {
        kind = 24;
        this.target = new DispatchWrapper(editText);
    }

    /**
     * Runs the prompt through the fragment registered under the tag
     * "androidx.biometric.BiometricFragment" in the manager held in target, adding that fragment
     * first if it is absent. Only null prompt info throws. Every other early exit logs and returns
     * without any callback.
     */
    public void authenticate(h_2 promptInfo) {
        if (promptInfo == null) {
            throw new IllegalArgumentException("PromptInfo cannot be null.");
        }
        W_2 fragmentManager = (W_2) this.target;
        if (fragmentManager == null) {
            Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.");
            return;
        }

        if (fragmentManager.H()) {
            Log.e("BiometricPromptCompat", "Unable to start authentication. Called after onSaveInstanceState().");
            return;
        }

        W_2 fragmentManager2 = (W_2) this.target;
        androidx.biometric.n_2 biometricFragment = (androidx.biometric.n_2) fragmentManager2.x("androidx.biometric.BiometricFragment");
        boolean useCredentialFallback = false;
        // When no fragment is registered under the tag, a new one is added under that same tag, so
        // later lookups here and in cancelAuthentication find it.
        if (biometricFragment == null) {
            biometricFragment = new androidx.biometric.n_2();
            androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager2);
            transaction.d(0, biometricFragment, "androidx.biometric.BiometricFragment", 1);
            transaction.h(true);
            fragmentManager2.t(true);
            fragmentManager2.y();
        }
        Context activity = biometricFragment.getActivity();
        // getContext() is tried when getActivity() is null. With neither, no prompt is shown.
        if ((activity == null ? biometricFragment.getContext() : activity) == null) {
            Log.e("BiometricFragment", "Not launching prompt. Client context was null.");
            return;
        }
        t_2 viewModel = biometricFragment.k();
        if (viewModel == null) {
            Log.e("BiometricFragment", "Not launching prompt. View model was null.");
            return;
        }
        viewModel.f = promptInfo;
        int sdk = Build.VERSION.SDK_INT;
        viewModel.g = null;
        if (biometricFragment.l()) {
            viewModel.k = biometricFragment.getString(2131886700);
        } else {
            viewModel.k = null;
        }
        Context context = biometricFragment.getContext();
        MultiRoleHandler handlerHolder = biometricFragment.a;
        // Decide whether to launch the credential prompt instead of the biometric one
        if (sdk == 29 && !MpaNetworkUtils.hasBiometricFeature(context)
                && (sdk < 29 || context == null || context.getPackageManager() == null || !D_2.a(context.getPackageManager()))
                && (sdk < 29 || context == null || context.getPackageManager() == null || !D_2.b(context.getPackageManager()))) {
            // Reached only on API 29 when the device lacks the biometric feature and both D_2
            // checks fail. A null context or package manager counts as failing them.
            useCredentialFallback = true;
        } else if (biometricFragment.l()) {
            LottieCompositionCache injector;
            MultiPurposeHandler biometricManager = new MultiPurposeHandler(injector = new LottieCompositionCache(context));
            int status;
            // Below API 30 the status is built by hand. Only 0 lets the biometric path continue.
            if (sdk < 30) {
                // An unsupported mask gives -2 before any device check.
                if (!AuthenticatorRules.isSupportedCombination(255)) {
                    status = -2;
                } else {
                    Context injectorContext = (Context) injector.context;
                    // Without a keyguard manager the status is 12.
                    if (SecurityHelper.getKeyguardManager(injectorContext) != null) {
                        // When mask 255 allows credentials, a secure device is enough (0) and an
                        // unsecured one gives 11.
                        if (AuthenticatorRules.isCredentialAllowed(255)) {
                            if (!SecurityHelper.isDeviceSecure(injectorContext)) {
                                status = 11;
                            } else {
                                status = 0;
                            }
                        } else if (sdk == 29) {
                            BiometricManager frameworkManager = (BiometricManager) biometricManager.frameworkManager;
                            if (frameworkManager == null) {
                                Log.e("BiometricManager",
                                        "Failure in canAuthenticate(). BiometricManager was null.");
                                status = 1;
                            } else {
                                status = o_2.a(frameworkManager);
                            }
                        } else if (sdk != 28) {
                            status = biometricManager.canAuthenticateLegacy();
                        } else if (!MpaNetworkUtils.hasBiometricFeature(injectorContext)) {
                            status = 12;
                        } else if (!SecurityHelper.isDeviceSecure(injectorContext)) {
                            status = biometricManager.canAuthenticateLegacy();
                        } else if (biometricManager.canAuthenticateLegacy() != 0) {
                            status = -1;
                        } else {
                            status = 0;
                        }
                    } else {
                        status = 12;
                    }
                }
            } else {
                // API 30 and later ask the framework manager through p_2 with mask 255. A missing
                // manager logs and gives 1.
                BiometricManager frameworkManager = (BiometricManager) biometricManager.frameworkManager;
                if (frameworkManager != null) {
                    status = p_2.a(frameworkManager, 255);
                } else {
                    Log.e("BiometricManager", "Failure in canAuthenticate(). BiometricManager was null.");
                    status = 1;
                }
            }
            if (status != 0) {
                useCredentialFallback = true;
            }
        }
        // The fallback path returns before either the delayed or the direct launch below.
        if (useCredentialFallback) {
            viewModel.n = true;
            biometricFragment.n();
            return;
        }
        // When p is set, the launch waits 600 ms on the handler held by the fragment. Otherwise
        // s() runs at once.
        if (viewModel.p) {
            ((Handler) handlerHolder.handler).postDelayed(new m_2(biometricFragment), 600L);
            return;
        }
        biometricFragment.s();
    }

    /**
     * Wraps the delegate's result so a null conversion becomes Optional.empty() rather than null.
     */
    @Override
    public Object convert(Object obj) throws IOException {
        ResponseBody responseBody = (ResponseBody) obj;
        return Optional.ofNullable(((Converter) this.target).convert(responseBody));
    }

    /**
     * A non-successful raw response resumes the callback with an HttpException built from it, and
     * the body is not delivered.
     */
    @Override
    public void onResponse(Call call, Response apiResponse2) {
        int outcome = apiResponse2.raw().isSuccessful() ? 1 : 2;
        Continuation callback = (Continuation) this.target;
        if (outcome != 1) {
            callback.resumeWith(kotlin.ResultKt.createFailure(new HttpException(apiResponse2)));
        } else {
            callback.resumeWith(apiResponse2.body());
        }
    }

    @Override
    public void onFailure(Call call, Throwable throwable) {
        ((Continuation) this.target).resumeWith(kotlin.ResultKt.createFailure(throwable));
    }

    /**
     * Starts or extends multi-select. Returns false when selection is disabled, so the long click
     * is not consumed. A view with a tag whose item is already selected returns true unchanged. A
     * view without a tag always adds obj.
     */
    @Override
    public boolean onItemLongClick(View view, int i, Object obj) {
        BaseListActivity baseListActivity = (BaseListActivity) this.target;
        if (!baseListActivity.selectionEnabled) {
            return false;
        }
        Object tag = view.getTag();
        java.util.Collection list = baseListActivity.selectedItems;
        if (tag != null && list.contains(obj)) {
            return true;
        }
        list.add(obj);
        // The first selection opens the action mode. The title line after this block sets the
        // count on every call, including the first.
        if (list.size() == 1) {
            baseListActivity.actionMode = baseListActivity.startActionMode(new ActionModeCallback(baseListActivity, 1));
            baseListActivity.actionMode.setTitle(String.format(baseListActivity.getString(2131888283), String.valueOf(list.size())));
            baseListActivity.actionModeActive = true;
        }
        baseListActivity.actionMode.setTitle(String.format(baseListActivity.getString(2131888283), String.valueOf(list.size())));
        baseListActivity.listView.post(new NotifyItemRunnable(this, i, 0));
        return true;
    }

    /**
     * Views without a tag are ignored. In action mode a click toggles the item, and removing the
     * last one leaves action mode instead of showing a count of 0. Outside action mode the item
     * goes to onItemClicked.
     */
    @Override
    public void onItemClick(ViewGroup viewGroup, View view, Object obj, int i) {
        Object tag = view.getTag();
        if (tag != null) {
            BaseListActivity baseListActivity = (BaseListActivity) this.target;
            if (baseListActivity.actionModeActive) {
                boolean contains = baseListActivity.selectedItems.contains(obj);
                java.util.Collection list = baseListActivity.selectedItems;
                if (contains) {
                    list.remove(obj);
                } else {
                    list.add(obj);
                }
                java.util.Collection list2 = baseListActivity.selectedItems;
                if (list2.size() > 0) {
                    baseListActivity.actionMode.setTitle(String.format(baseListActivity.getString(2131888283), String.valueOf(list2.size())));
                } else {
                    baseListActivity.exitActionMode();
                }
                baseListActivity.listView.post(new NotifyItemRunnable(this, i, 1));
            } else {
                baseListActivity.onItemClicked(obj);
            }
        }
    }

    /**
     * Statuses 1 and 2 both continue the normal flow. 0 only logs. Any other value is logged as
     * unexpected and the blocking screen stays.
     */
    @Override
    public void onStatusReceived(int status) {
        LogUtil.debug("Safetynet", "checkIsRecover: Received status = " + status);
        if (status != 0) {
            SafetyNetBlockingActivity blockingActivity = (SafetyNetBlockingActivity) this.target;
            if (status != 1) {
                if (status != 2) {
                    LogUtil.debug("Safetynet", "Unexpected status received: " + status);
                    return;
                }
                LogUtil.debug("Safetynet", "Token expired, back to normal flow");
                SafetyNetBlockingActivity.finishAndReturnToWelcome(blockingActivity);
                return;
            }
            LogUtil.debug("Safetynet", " Service is recovered");
            SafetyNetBlockingActivity.finishAndReturnToWelcome(blockingActivity);
            return;
        }
        LogUtil.debug("Safetynet", "Service not recovered");
    }

    /**
     * Refreshes the scan result screen in target on every change. The list value is not otherwise
     * used.
     */
    @Override
    public void onChanged(Object value) {
        List list = (List) value;
        String tag = WifiScanResultActivity.TAG;
        ((WifiScanResultActivity) this.target).refreshStatus();
    }

    /**
     * Kind 6 drives the lost device protection switch. Every other kind treats target as an
     * AdvancedJafController.
     */
    @Override
    public void onSwitcherChanged(Switcher switcher, boolean isChecked, boolean byUser) {
        switch (this.kind) {
            case 6:
                app.receiver.LostDeviceProtectionFragment lostDeviceProtectionFragment = (app.receiver.LostDeviceProtectionFragment) this.target;
                int permissionState = lostDeviceProtectionFragment.protectionActivity.buildPermissionFlags();
                // Proceeds when the permission mask is satisfied or when switching off. Switching
                // on without permissions opens the permission screen with request code 3, and the
                // click event is still tracked afterwards.
                if (LostDeviceProtectionActivity.checkPermissionMask(permissionState) || !isChecked) {
                    // Not logged in: records the login trigger, sets LOCATE when the settings
                    // store exists, and starts registration. No click event is tracked on this
                    // path.
                    if (!NetworkJobManager.getInstance(lostDeviceProtectionFragment.protectionActivity).isLogin()) {
                        MpaUtil.recordLoginTrigger(lostDeviceProtectionFragment.protectionActivity, "fromLDP");
                        MMKV mmkv = SecurityHelper.settingsStore;
                        if (mmkv != null) {
                            mmkv.putBoolean("LOCATE", true);
                        }
                        lostDeviceProtectionFragment.protectionActivity.startLoginFlow();
                        return;
                    } else if (MpaNetworkUtils.getJobManager().isHaveLDPPremiumService() && MpaNetworkUtils.isLdpReady() && !isChecked) {
                        FragmentActivity activity2 = lostDeviceProtectionFragment.getActivity();
                        DialogBuilder builder = new DialogBuilder(activity2);
                        builder.setTitle(2131887278);
                        builder.setMessage(2131887277);
                        builder.cancelable = false;
                        builder.setNegativeButton(2131886632, new CheckBoxDialogClickListener(lostDeviceProtectionFragment, 0));
                        builder.setPositiveButton(2131886730, new CheckBoxDialogClickListener(lostDeviceProtectionFragment, 1));
                        builder.show2();
                        return;
                    } else {
                        // In every other case the switch is set from locateItem's enabled state
                        // and the permission hint is refreshed if the activity is present.
                        lostDeviceProtectionFragment.setLocateEnabled(lostDeviceProtectionFragment.locateEnabled);
                        LostDeviceProtectionActivity protectionActivity = lostDeviceProtectionFragment.protectionActivity;
                        if (protectionActivity != null) {
                            lostDeviceProtectionFragment.updateProtectionState(protectionActivity.buildPermissionFlags());
                        }
                    }
                } else {
                    Intent intent = new Intent(lostDeviceProtectionFragment.protectionActivity, AllowPermissionsActivity.class);
                    intent.putExtra("is_source", "from_ldp");
                    lostDeviceProtectionFragment.startActivityForResult(intent, 3);
                }
                // Switching on also hides the permission hint (GONE).
                if (isChecked) {
                    lostDeviceProtectionFragment.permissionHint.setVisibility(8);
                    FireBaseTracker.getInstance(lostDeviceProtectionFragment.getActivity()).trackClickEvent("EV_FindMyAndroid_On_Click");
                    return;
                }
                FireBaseTracker.getInstance(lostDeviceProtectionFragment.getActivity()).trackClickEvent("EV_FindMyAndroid_Off_Click");
                return;
            default:
                AdvancedJafController jafController = (AdvancedJafController) this.target;
                // Switching on shows the explanation dialog unless "if_show_turn_on_jaf_alert" is
                // stored as false; it defaults to true. Without the dialog, the mode change starts
                // on a new thread at once.
                if (isChecked) {
                    boolean showAlert = PreferenceHelper2.prefs.getBoolean("if_show_turn_on_jaf_alert", true);
                    if (showAlert) {
                        OptimizerMainEntry entryActivity = jafController.entryActivity;
                        View rootView = LayoutInflater.from(entryActivity).inflate(2131558763, null);
                        CheckBox checkBox = (CheckBox) rootView.findViewById(2131362157);
                        TextView textView = (TextView) rootView.findViewById(2131364074);
                        TelephonyFeature telephonyFeature = TelephonyFeature.getInstance(entryActivity);
                        boolean hasTelephony = telephonyFeature.hasTelephony;
                        // Both the text and the title depend on whether the device has telephony.
                        textView.setText(hasTelephony ? 2131888601 : 2131888602);
                        DialogBuilder builder = new DialogBuilder(entryActivity);
                        builder.customView = rootView;
                        TelephonyFeature telephony = TelephonyFeature.getInstance(entryActivity);
                        int titleResId = telephony.hasTelephony ? 2131888603 : 2131888604;
                        builder.setTitle(titleResId);

                        JafAlertClickListener okListener = new JafAlertClickListener(jafController, checkBox, 1);
                        builder.setPositiveButton(2131886841, okListener);

                        JafAlertClickListener cancelListener = new JafAlertClickListener(jafController, checkBox, 0);
                        builder.setNegativeButton(2131886631, cancelListener);

                        DialogCancelListener cancelDialogListener = new DialogCancelListener(jafController, 4);
                        // Dismissing the dialog without a button goes through
                        // DialogCancelListener.
                        builder.cancelListener = cancelDialogListener;

                        builder.create().show();

                    } else {

                        OptimizerMainEntry entry = jafController.entryActivity;
                        ActivityMessageHandler handler = jafController.manager;
                        ModeRunnable runnable = new ModeRunnable(handler, entry, 0);
                        Thread thread = new Thread(runnable);
                        thread.start();
                    }

                } else {
                    // Switching off never shows a dialog and runs the change on a new thread with
                    // mode argument 1.
                    OptimizerMainEntry entry = jafController.entryActivity;
                    ActivityMessageHandler handler = jafController.manager;
                    ModeRunnable runnable = new ModeRunnable(handler, entry, 1);
                    Thread thread = new Thread(runnable);
                    thread.start();
                }


        }
    }

    /**
     * Reads a Lottie composition as a zip when the content type names a zip type, or when the URL
     * without its query ends in ".lottie". For example, "a.lottie?v=2" splits to "a.lottie" and is
     * read as a zip. A null content type counts as JSON.
     */
    public A_2 parseAnimation(Context context, String url, InputStream inputStream, String contentType, String cacheKey) throws IOException {
        if (contentType == null) {
            contentType = "application/json";
        }
        boolean isZip = true;
        if (!contentType.contains("application/zip") && !contentType.contains("application/x-zip") && !contentType.contains("application/x-zip-compressed") && (!url.split("\\?")[0].endsWith(".lottie"))) {
            isZip = false;
        }
        LottieCompositionCache networkCache = (LottieCompositionCache) this.target;
        ChildRowListener fileExtension = null;
        A_2 fromInputStream;
        if (isZip) {
            d1.b_2.a();
            fileExtension = ChildRowListener.ZIP;
            // With a cache key, the stream is first saved to a cache file and parsed from that
            // file, with url as the name. Without one, it is parsed straight from the stream with
            // no name.
            if (cacheKey != null) {
                File save = networkCache.saveStreamToCache(url, inputStream, fileExtension);
                fromInputStream = R0.o_2.f(context, new ZipInputStream(new FileInputStream(save)), url);
            } else {
                fromInputStream = R0.o_2.f(context, new ZipInputStream(inputStream), null);
            }
        } else {
            d1.b_2.a();
            fileExtension = ChildRowListener.JSON;
            if (cacheKey != null) {
                File save = networkCache.saveStreamToCache(url, inputStream, fileExtension);
                fromInputStream = R0.o_2.c(new FileInputStream(save.getAbsolutePath()), url);
            } else {
                fromInputStream = R0.o_2.c(inputStream, null);
            }
        }
        // The cached file is renamed only when caching and when the result's a is set. The rename
        // drops ".temp", so "x.json.temp" becomes "x.json". A failed rename is only logged.
        if (cacheKey != null && fromInputStream.a != null) {
            String fileName = LottieCompositionCache.buildCacheFileName(url, fileExtension, true);
            File file = new File(networkCache.getNetworkCacheDir(), fileName);
            String replace = file.getAbsolutePath().replace(".temp", "");
            File file2 = new File(replace);
            boolean renameTo = file.renameTo(file2);
            file2.toString();
            d1.b_2.a();
            if (!renameTo) {
                d1.b_2.b("Unable to rename cache file " + file.getAbsolutePath() + " to " + file2.getAbsolutePath() + ".");
            }
        }
        return fromInputStream;
    }

    public Iterator splitIterator(SplitRule rule, CharSequence charSequence) {
        return new SplitIterator(this, rule, charSequence);
    }

    /**
     * Kinds 12 to 14 ignore set and open the permission screen, marking the promotion as shown.
     * Kind 12 adds 268435456 (FLAG_ACTIVITY_NEW_TASK). Any other kind expects a ReportMainAdapter
     * target.
     */
    @Override
    public void onSelectionChanged(HashSet set) {
        switch (this.kind) {
            case 12:
                ReportDetailPGMActivity pgmActivity = (ReportDetailPGMActivity) this.target;
                pgmActivity.returningFromSettings = true;
                Intent intent = new Intent(pgmActivity, AllowPermissionsActivity.class);
                intent.putExtra("is_source", "from_pay_guard");
                intent.addFlags(268435456);
                pgmActivity.startActivity(intent);
                return;

            case 13:
                CategorySelection.setSelected(true);
                FraudScamReminderMgr.checkReminders();
                ReportDetailWtpActivity wtpActivity = (ReportDetailWtpActivity) this.target;
                wtpActivity.promotionShown = true;
                CategorySelection.setSelected(true);
                FraudScamReminderMgr.checkReminders();
                Intent intent2 = new Intent(wtpActivity, AllowPermissionsActivity.class);
                intent2.putExtra("is_source", "from_content_shield");
                wtpActivity.startActivity(intent2);
                return;

            case 14:
                CategorySelection.setSelected(true);
                FraudScamReminderMgr.checkReminders();
                WtpReportAdapter adapterObj = (WtpReportAdapter) this.target;
                adapterObj.hasChanged = true;
                Context context = adapterObj.activity;
                CategorySelection.setSelected(true);
                FraudScamReminderMgr.checkReminders();
                Intent intent3 = new Intent(context, AllowPermissionsActivity.class);
                intent3.putExtra("is_source", "from_content_shield");
                context.startActivity(intent3);
                return;

            default:

                // A null or empty set does nothing. Keys are split by whether seenKeys already
                // holds them. Every key is passed to f.m with excludes, and f.l runs only if at
                // least one key was new.
                Object objArg = this.target;

                if (set != null && !set.isEmpty()) {
                    ReportMainAdapter reportMainAdapter = (ReportMainAdapter) objArg;
                    ArrayList seenSelection = new ArrayList();
                    ArrayList newSelection = new ArrayList();

                    for (String selectedKey : (HashSet<String>) set) {
                        if (reportMainAdapter.seenKeys.contains(selectedKey)) {
                            seenSelection.add(selectedKey);
                        } else {
                            newSelection.add(selectedKey);
                        }
                    }
                    for (String key : (ArrayList<String>) seenSelection) {
                        com.google.common.util.concurrent.f.updateVpnPreference(key, reportMainAdapter.excludes);
                    }
                    for (String key : (ArrayList<String>) newSelection) {
                        com.google.common.util.concurrent.f.updateVpnPreference(key, reportMainAdapter.excludes);
                    }
                    if (!newSelection.isEmpty()) {
                        com.google.common.util.concurrent.f.resetVpnState(reportMainAdapter.activity);
                    }
                    // Only selectedIndex 4, 5, 6 and 9 react. When e_2.hasItemNotIn on the set and seenKeys
                    // is false, the toast for that index is shown and message 2 is sent. When it
                    // is true, only isRefreshing is set.
                    int type = reportMainAdapter.selectedIndex;
                    if (type != 4) {
                        if (type != 5) {
                            if (type != 6) {
                                if (type == 9) {
                                    if (!com.google.common.util.concurrent.e_2.hasItemNotIn(new ArrayList<>(set), reportMainAdapter.seenKeys)) {
                                        ReportUtils.showReportToast(9, reportMainAdapter.activity);
                                        reportMainAdapter.handler.sendEmptyMessage(2);
                                    } else {
                                        reportMainAdapter.isRefreshing = true;
                                    }
                                }
                            } else if (!com.google.common.util.concurrent.e_2.hasItemNotIn(new ArrayList<>(set), reportMainAdapter.seenKeys)) {
                                ReportUtils.showReportToast(6, reportMainAdapter.activity);
                                reportMainAdapter.handler.sendEmptyMessage(2);
                            } else {
                                reportMainAdapter.isRefreshing = true;
                            }
                        } else if (!com.google.common.util.concurrent.e_2.hasItemNotIn(new ArrayList<>(set), reportMainAdapter.seenKeys)) {
                            ReportUtils.showReportToast(5, reportMainAdapter.activity);
                            reportMainAdapter.handler.sendEmptyMessage(2);
                        } else {
                            reportMainAdapter.isRefreshing = true;
                        }
                    } else if (!com.google.common.util.concurrent.e_2.hasItemNotIn(new ArrayList<>(set), reportMainAdapter.seenKeys)) {
                        ReportUtils.showReportToast(4, reportMainAdapter.activity);
                        reportMainAdapter.handler.sendEmptyMessage(2);
                    } else {
                        reportMainAdapter.isRefreshing = true;
                    }
                }
                return;
        }
    }

    /**
     * Kind 26 leaves target null. Kind 27 holds an androidx.core.app.n_2 on API 24 and later, else
     * a Bridge. Every other kind holds a main-looper handler, from Handler.createAsync on API 28 and later.
     */
    public AppCallbackAdapter(int kind) {
        Object obj;
        this.kind = kind;

        if (kind == 26) {
            return;
        }

        if (kind != 27) {
            Looper mainLooper = Looper.getMainLooper();
            if (Build.VERSION.SDK_INT >= 28) {
                this.target = Handler.createAsync(mainLooper);
                return;
            }

            // Before API 28, create the async Handler through its hidden constructor
            try {
                Constructor<Handler> constructor = Handler.class.getDeclaredConstructor(new Class[]{Looper.class, Handler.Callback.class, Boolean.TYPE});
                obj = constructor.newInstance(new Object[]{mainLooper, null, true});
            } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                // If the constructor is missing or cannot be invoked, a plain Handler on the main
                // looper is used instead.
                Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                obj = new Handler(mainLooper);
            } catch (InvocationTargetException e) {
                // An exception thrown inside the constructor is rethrown. Unchecked ones and
                // errors pass through unwrapped, and checked ones are wrapped in RuntimeException.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            }
            this.target = obj;
            return;
        }

        if (Build.VERSION.SDK_INT >= 24) {
            this.target = new androidx.core.app.n_2();
            return;
        }
        this.target = new Bridge();
        return;

    }

    /**
     * Role 19: API 25 and later wrap the three values in InputContentInfoWrapper. Older levels
     * store them in a UsageHelper, in the same order.
     */
    public AppCallbackAdapter(Uri finalIterator, ClipDescription clipDescription, Uri uri) {
        kind = 19;
        if (Build.VERSION.SDK_INT >= 25) {
            target = new app.shortcut.input.InputContentInfoWrapper(finalIterator, clipDescription, uri);
        } else {
            app.usage.UsageHelper usageHelper = new app.usage.UsageHelper();
            usageHelper.factory = finalIterator;
            usageHelper.buffers = clipDescription;
            usageHelper.state = uri;
            this.target = usageHelper;
        }
    }

    /**
     * The caller picks kind and must pass a target of the type that kind's methods cast to.
     */
    public AppCallbackAdapter(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    public AppCallbackAdapter(LottieCompositionCache networkCache, app.net2.LibraryAdapter messageLogger) {
        kind = 0;
        this.target = networkCache;
    }

    /**
     * Looks up the same tagged fragment as authenticate and calls i(3) on it. A missing manager or
     * fragment is only logged.
     */
    public void cancelAuthentication() {
        W_2 fragmentManager = (W_2) target;
        if (fragmentManager == null) {
            Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.");
            return;
        }
        androidx.biometric.n_2 biometricFragment = (androidx.biometric.n_2) fragmentManager.x("androidx.biometric.BiometricFragment");
        if (biometricFragment == null) {
            Log.e("BiometricPromptCompat", "Unable to cancel authentication. BiometricFragment not found.");
        } else {
            biometricFragment.i(3);
        }
    }

    /**
     * Deletes every row whose token matches. The token is bound as a parameter, not spliced into
     * the SQL.
     */
    public void deleteFeedback(String token) {
        DatabaseHelper databaseHelper = (DatabaseHelper) this.target;
        databaseHelper.getWritableDatabase().delete("FeebackData", "token=?",
                new String[]{token});
    }

    /**
     * Builds one FeedbackRecord per row in query order. A null cursor or an empty table gives an
     * empty list. Column indexes are looked up once, before the loop.
     */
    public ArrayList loadFeedbacks() {
        ArrayList arrayList = new ArrayList();
        Cursor cursor = ((DatabaseHelper) this.target).getReadableDatabase().query("FeebackData",
                new String[]{"token", "file_name", "retry_num", "type", "extra"}, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex("token");
            int columnIndex2 = cursor.getColumnIndex("file_name");
            int columnIndex3 = cursor.getColumnIndex("retry_num");
            int columnIndex4 = cursor.getColumnIndex("type");
            int columnIndex5 = cursor.getColumnIndex("extra");
            while (!cursor.isAfterLast()) {
                String string = cursor.getString(columnIndex);
                String string2 = cursor.getString(columnIndex2);
                int i = cursor.getInt(columnIndex3);
                int i2 = cursor.getInt(columnIndex4);
                String string3 = cursor.getString(columnIndex5);
                com.pelsavio.mpa.feedback.FeedbackRecord record = new com.pelsavio.mpa.feedback.FeedbackRecord(i, string, i2, string2, string3);
                arrayList.add(record);
                cursor.moveToNext();
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }
}
