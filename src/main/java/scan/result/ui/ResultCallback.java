/*
 * A Kotlin Function1 callback whose method code picks its behaviour. Code 0 receives a removed
 * AppPackage: it deletes the first result row with that package name, then updates listState and
 * refreshes the list. Any other code receives a ScanEvent and only updates listState when it
 * exists. Every call returns Unit.INSTANCE.
 */
package scan.result.ui;

import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanningResultActivity;

import app.log.Logger2;
import app.packages.AppPackage;
import app.packages.ScanEvent;
import strings.StringUtils2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import security.scan.ScanItem2;

public final class ResultCallback implements Function1 {
    public final ScanningResultActivity activity;
    public final int method;

    public ResultCallback(ScanningResultActivity activity, int method) {
        this.method = method;
        this.activity = activity;
    }

    @Override
    public final Object invoke(final Object object) {
        final int method = this.method;
        final ScanningResultActivity activity = this.activity;
        switch (method) {
            case 0:
                AppPackage pkgRemoved = (AppPackage) object;

                String tag = ScanningResultActivity.TAG;
                // The reason is always logged as -1.
                Logger2.info("onPackageRemoved: " + pkgRemoved.packageName +
                        ", reason: " + -1);
                ScanResultAdapter adapter = activity.resultAdapter;
                if (adapter != null) {
                    // The loop breaks right after removing, so the index shift caused by remove
                    // never matters. Only the first row with a matching package is removed.
                    for (int i = 0; i < adapter.items.size(); i++) {
                        String str =
                                StringUtils2.appendAll(new StringBuilder("PkgName:"), ((ScanItem2) adapter.items.get(i)).packageName, ",", pkgRemoved.packageName);
                        Logger2.debug(ScanResultAdapter.TAG, str);
                        String pkgName =
                                ((ScanItem2) adapter.items.get(i)).packageName;
                        if (pkgName.equals(pkgRemoved.packageName)) {
                            adapter.items.remove(i);
                            adapter.notifyDataSetChanged();


                            break;
                        }

                    }
                }
                // This runs even when the adapter is null, and unlike the default branch it does
                // not check listState for null.
                activity.listState.update();
                activity.refreshList();


                return Unit.INSTANCE;
            default:
                ScanEvent scanEvent = (ScanEvent) object;

                // Only the list state is refreshed for scan events; the rows are not touched.
                if (activity.listState != null) {
                    activity.listState.update();
                }

                return Unit.INSTANCE;
        }
    }
}
