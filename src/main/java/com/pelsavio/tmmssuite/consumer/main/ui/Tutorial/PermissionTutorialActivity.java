/*
 * Shows a short paged tutorial that leads the user to a settings screen to grant a permission, and
 * closes itself once the grant is seen. Callers pick a tutorial type and a bit mask of required
 * permissions through start or its wrappers. onCreate reads both from the intent, links the pages
 * for that type and shows the first one. It also picks a ViewFinder whose kind sets the title and
 * the settings screen the action button opens. showNextStep and onBackPressed walk the page links,
 * each swapping the page fragment into the same container, and the activity finishes when onResume
 * finds every masked permission granted, when a request-code-100 result arrives, or after a
 * runtime permission result.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.Tutorial;

import app.coroutine.EventBus;
import app.coroutine.EventBusHolder;

import app.tutorial.step.ScanUsageRepository;

import app.cache.BoundedCache;

import app.log.AppLog;

import app.tutorial.TutorialPageTwoFragment;
import app.tutorial.TutorialPageThreeFragment;
import app.tutorial.TutorialPageFourFragment;
import app.tutorial.TutorialPageFiveFragment;
import app.tutorial.TutorialPageSixFragment;
import app.tutorial.TutorialPageSevenFragment;
import app.tutorial.TutorialPageOneFragment;
import app.tutorial.ViewFinder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import strings.StringUtils2;

import app.hub2.EmptyCallback;

import app.permission.util.SystemUtils;

import app.prefs.PrefsHolder;

import com.pelsavio.android.base.accessibility.TmA11yService;
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class PermissionTutorialActivity extends TrackedActivity {
    /**
     * Chosen in onCreate from tutorialType; its kind picks both the title and which settings
     * screen onClick opens. It stays null for types 5 and 6 and for any type without a case.
     */
    public ViewFinder setup = null;
    /**
     * Read from the TUTORIAL_TYPE extra and 0 when absent; it selects both the page chain and the
     * ViewFinder.
     */
    public int tutorialType = 0;
    /**
     * The page now on screen; it stays null when the type has no pages, and then showNextStep does
     * nothing and back goes straight to the default handling.
     */
    public ScanUsageRepository currentStep = null;
    /**
     * Bit mask read from the REQUIRED_PERMISSION extra; each set bit adds one grant check in
     * onResume, so 0 means no checks at all.
     */
    public int requiredPermission = 0;

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any runtime permission result ends the tutorial, granted or not, after clearing the
        // pending flag that onClick set.
        PrefsHolder.setPermissionPending(false);
        finish();
    }

    @Override
    public final void onBackPressed() {
        // Steps back along secondBuffer. The first page has none, so back there falls through to
        // the default handling, which closes the activity.
        if (currentStep != null && currentStep.secondBuffer != null) {
            currentStep = (ScanUsageRepository) currentStep.secondBuffer;
            // If the previous page has no fragment, currentStep has already moved but the default
            // back handling still runs.
            if (((Fragment) currentStep.owner) != null) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = StringUtils2.beginTransaction(supportFragmentManager, supportFragmentManager);
                // No addToBackStack call is made, so the fragment back stack never holds these
                // pages and going back relies only on the page links.
                fragmentTransaction.replace(2131362464, (Fragment) currentStep.owner);
                fragmentTransaction.setTransition(4097);
                fragmentTransaction.commit();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Each destruction, configuration changes included, posts a new EmptyCallback through the
        // shared event bus.
        EventBus eventBus = EventBusHolder.getEventBus();
        EmptyCallback emptyCallback = new EmptyCallback();
        EventBus.dispatch(eventBus, emptyCallback);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Close the tutorial once every requested permission has been granted
        if (((this.requiredPermission & 16) == 0 || TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application))
                && ((this.requiredPermission & 64) == 0 || SystemUtils.canDrawOverlays(this))
                && ((this.requiredPermission & 32) == 0 || SystemUtils.hasUsageStatsAccess(this))
                && ((this.requiredPermission & 512) == 0 || SystemUtils.isNotificationListenerEnabled(this))
                && ((this.requiredPermission & 1) == 0 || SystemUtils.hasPermission(this, "android.permission.CALL_PHONE"))
                && ((this.requiredPermission & 2) == 0 || SystemUtils.hasStorageAccess(this))
                && ((this.requiredPermission & 4) == 0 || SystemUtils.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION"))
                && ((this.requiredPermission & 256) == 0 || SystemUtils.hasPermission(this, "android.permission.CAMERA"))) {
            // Example: a mask of 48 (16 | 32) finishes only when both the accessibility service
            // and usage access are on. With a mask of 0 every clause is true, so the activity
            // finishes on its first resume right after onCreate.
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        ViewFinder viewFinder = null;
        ScanUsageRepository[] pages;
        super.onCreate(bundle);
        setContentView(2131558809);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The same view id is matched in onClick, where pressing this button leaves for the
        // settings screen.
        Button button = (Button) findViewById(2131362480);
        button.setText(2131888605);
        Intent intent = getIntent();
        if (intent != null) {
            // getIntExtra yields 0 for an absent key, and without an intent both fields keep their
            // initial 0.
            this.tutorialType = intent.getIntExtra("TUTORIAL_TYPE", 0);
            this.requiredPermission = intent.getIntExtra("REQUIRED_PERMISSION", 0);
        }
        // Created lazily with size 5 before types 2 and 7 call BoundedCache.buildPages. The
        // instance is static, so it outlives this activity.
        if (BoundedCache.instance == null) {
            BoundedCache.instance = new BoundedCache(5);
        }
        // Pages form a list: scratchBuffer is the next page, secondBuffer the previous one
        switch (this.tutorialType) {
            // Types 5 and 6 reuse the type 0 pages but get no ViewFinder below, so no title is set
            // for them.
            case 0:
            case 5:
            case 6:
                pages = new ScanUsageRepository[]{new ScanUsageRepository(0), new ScanUsageRepository(0)};
                pages[0].owner = new TutorialPageThreeFragment();
                pages[0].scratchBuffer = pages[1];
                pages[0].secondBuffer = null;
                pages[1].owner = new TutorialPageFourFragment();
                // The last page's next link points back to the first, so showNextStep wraps around
                // instead of stopping.
                pages[1].scratchBuffer = pages[0];
                pages[1].secondBuffer = pages[0];
                break;
            case 1:
                pages = new ScanUsageRepository[]{new ScanUsageRepository(0), new ScanUsageRepository(0)};
                pages[0].owner = new TutorialPageTwoFragment();
                pages[0].scratchBuffer = pages[1];
                pages[0].secondBuffer = null;
                pages[1].owner = new TutorialPageOneFragment();
                pages[1].scratchBuffer = pages[0];
                pages[1].secondBuffer = pages[0];
                break;
            case 2:
                pages = BoundedCache.buildPages();
                break;
            case 3:
                pages = new ScanUsageRepository[]{new ScanUsageRepository(0), new ScanUsageRepository(0)};
                pages[0].owner = new TutorialPageSixFragment();
                pages[0].scratchBuffer = pages[1];
                pages[0].secondBuffer = null;
                pages[1].owner = new TutorialPageFiveFragment();
                pages[1].scratchBuffer = pages[0];
                pages[1].secondBuffer = pages[0];
                break;
            case 4:
                pages = new ScanUsageRepository[]{new ScanUsageRepository(0), new ScanUsageRepository(0), new ScanUsageRepository(0), new ScanUsageRepository(0)};
                pages[0].owner = new TutorialPageSixFragment();
                pages[0].scratchBuffer = pages[1];
                pages[0].secondBuffer = null;
                pages[1].owner = new TutorialPageSevenFragment();
                pages[1].scratchBuffer = pages[2];
                pages[1].secondBuffer = pages[0];
                pages[2].owner = new TutorialPageThreeFragment();
                pages[2].scratchBuffer = pages[3];
                pages[2].secondBuffer = pages[1];
                pages[3].owner = new TutorialPageFourFragment();
                // Example for type 4: next from pages 0, 1, 2 and 3 goes to 1, 2, 3 and back to 0.
                // Back from page 3 goes to 2, 1 and 0, then leaves the activity.
                pages[3].scratchBuffer = pages[0];
                pages[3].secondBuffer = pages[2];
                break;
            case 7:
                pages = BoundedCache.buildPages();
                break;
            default:
                // Unknown types get no pages, so currentStep stays null and no fragment is added.
                pages = null;
                break;
        }
        // Only the first page is shown here; the others are reached through showNextStep and
        // onBackPressed.
        if (pages != null && pages[0] != null) {
            this.currentStep = pages[0];
        }
        if (this.currentStep != null && (Fragment) this.currentStep.owner != null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = StringUtils2.beginTransaction(supportFragmentManager, supportFragmentManager);
            fragmentTransaction.replace(2131362464, (Fragment) this.currentStep.owner);
            fragmentTransaction.setTransition(4097);
            fragmentTransaction.commit();
        }
        // Type 0 gives kind 4, type 1 gives kind 0, type 2 gives 5, type 3 gives 2, type 4 gives 1
        // and type 7 gives 3; the case order does not matter.
        switch (this.tutorialType) {
            case 0:
                viewFinder = new ViewFinder(this, 4);
                break;
            case 1:
                viewFinder = new ViewFinder(this, 0);
                break;
            case 2:
                viewFinder = new ViewFinder(this, 5);
                break;
            case 7:
                viewFinder = new ViewFinder(this, 3);
                break;
            case 3:
                viewFinder = new ViewFinder(this, 2);
                break;
            case 4:
                viewFinder = new ViewFinder(this, 1);
                break;
        }
        this.setup = viewFinder;
        if (this.setup != null) {
            // Kinds 1, 2 and 4 share one title, and kind 5, made by type 2, takes the default
            // branch. Every case returns, ending onCreate.
            switch (this.setup.kind) {
                case 0:
                    this.setup.activity.setTitle(2131886842);
                    return;
                case 1:
                    this.setup.activity.setTitle(2131886849);
                    return;
                case 2:
                    this.setup.activity.setTitle(2131886849);
                    return;
                case 3:
                    this.setup.activity.setTitle(2131886848);
                    return;
                case 4:
                    this.setup.activity.setTitle(2131886849);
                    return;
                default:
                    this.setup.activity.setTitle(2131886852);
                    return;
            }
        }
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Only request code 100, which onClick passes when it starts a settings screen itself,
        // clears the pending flag and ends the tutorial; other results leave it open.
        if (100 == i) {
            PrefsHolder.setPermissionPending(false);
            finish();
        }
    }

    /**
     * Packs the type and mask into the two extras that onCreate reads back.
     */
    public static void start(Context context, int tutorialType, int requiredPermission) {
        Intent intent = new Intent(context, PermissionTutorialActivity.class);
        intent.putExtra("TUTORIAL_TYPE", tutorialType);
        intent.putExtra("REQUIRED_PERMISSION", requiredPermission);
        context.startActivity(intent);
    }

    /** The usage-access tutorial (type 2), needing bit 32 as the other usage-access callers pass. */
    public static void showUsageAccessTutorial(Context context) {
        start(context, 2, 32);
    }

    /** The runtime-permission tutorial (type 0, as start(.., 0, 7) uses) for the given permission bits. */
    public static void showPermissionTutorial(Context context, int requiredPermission) {
        start(context, 0, requiredPermission);
    }

    /** The draw-over-apps tutorial (type 3), needing bit 64 as the other overlay callers pass. */
    public static void showOverlayTutorial(Context context) {
        start(context, 3, 64);
    }

    /** The accessibility tutorial (type 1, whose page opens accessibility settings), needing bit 16 (the accessibility check in onResume). */
    public static void showAccessibilityTutorial(Context context) {
        start(context, 1, 16);
    }

    /**
     * Moves to the next linked page and swaps its fragment in, mirroring onBackPressed. It does
     * nothing when no page is shown or the page has no next link.
     */
    public final void showNextStep() {
        if (this.currentStep != null && this.currentStep.scratchBuffer != null) {
            this.currentStep = (ScanUsageRepository) this.currentStep.scratchBuffer;
            if (((Fragment) this.currentStep.owner) != null) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = StringUtils2.beginTransaction(supportFragmentManager, supportFragmentManager);
                fragmentTransaction.replace(2131362464, (Fragment) this.currentStep.owner);
                fragmentTransaction.setTransition(4097);
                fragmentTransaction.commit();
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case 2131362480:
                // Set before leaving for settings; onActivityResult with code 100 and
                // onRequestPermissionsResult clear it again.
                PrefsHolder.setPermissionPending(true);
                ViewFinder viewFinder = this.setup;
                switch (viewFinder.kind) {
                    case 0:
                        ComponentActivity componentActivity = viewFinder.activity;
                        try {
                            // Started with request code 100, the code onActivityResult checks. If
                            // starting fails, the error is only logged and the tutorial stays
                            // open.
                            componentActivity.startActivityForResult(new Intent("android.settings.ACCESSIBILITY_SETTINGS"), 100);
                            return;
                        } catch (Exception e) {
                            AppLog.error("go to setting exception: android.settings.ACCESSIBILITY_SETTINGS");
                            e.printStackTrace();
                            return;
                        }
                    case 1:
                        // Kinds 1 and 2 open the same overlay settings through SystemUtils.
                        SystemUtils.openOverlaySettings(viewFinder.activity);
                        return;
                    case 2:
                        SystemUtils.openOverlaySettings(viewFinder.activity);
                        return;
                    case 3:
                        SystemUtils.openPermissionSettings(viewFinder.activity);
                        return;
                    case 4:
                        PermissionTutorialActivity permissionTutorialActivity = viewFinder.activity;
                        try {
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            // Targets this app's own details page through a package: URI built
                            // from the package name.
                            intent.setData(Uri.parse("package:" + permissionTutorialActivity.getPackageName()));
                            permissionTutorialActivity.startActivityForResult(intent, 100);
                            return;
                        } catch (Exception e2) {
                            AppLog.error("go to setting exception: android.settings.APPLICATION_DETAILS_SETTINGS");
                            e2.printStackTrace();
                            return;
                        }
                    default:
                        // Kind 5, from type 2, and any other kind open the usage access settings.
                        componentActivity = viewFinder.activity;
                        try {
                            componentActivity.startActivityForResult(new Intent("android.settings.USAGE_ACCESS_SETTINGS"), 100);
                            return;
                        } catch (Exception e3) {
                            AppLog.error("go to setting exception: android.settings.USAGE_ACCESS_SETTINGS");
                            e3.printStackTrace();
                            return;
                        }
                }
            // Clicks on any other view are ignored.
            default:
                return;
        }
    }
}
