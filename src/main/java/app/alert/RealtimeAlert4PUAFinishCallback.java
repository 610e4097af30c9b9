/*
 * Kotlin callback that closes a RealtimeAlert4PUA alert when an event concerns the app it shows;
 * the action code fixed at construction decides how the argument is read, and every call returns
 * Unit.
 */
package app.alert;

import app.result.model.ScanResultEvent;

import com.pelsavio.appmanager.util.PackageRemovedEvent;
import com.pelsavio.tmmssuite.antimalware.scan.RealtimeAlert4PUA;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RealtimeAlert4PUAFinishCallback implements Function1 {
    public final int action;
    public final RealtimeAlert4PUA alert;

    public RealtimeAlert4PUAFinishCallback(RealtimeAlert4PUA realtimeAlert4PUA, int action) {
        this.action = action;
        this.alert = realtimeAlert4PUA;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int action = this.action;
        int matched = 1;
        RealtimeAlert4PUA realtimeAlert4PUA = this.alert;
        // Code 0 expects a scan result event and compares package names case-sensitively; a null
        // event or null package name is ignored.
        if (action == 0) {
            ScanResultEvent event = (ScanResultEvent) obj;
            int noValue = RealtimeAlert4PUA.NO_VALUE;
            String packageName;
            if (event != null && (packageName = event.packageName) != null && packageName.equals(realtimeAlert4PUA.pkgName)) {
                realtimeAlert4PUA.finish();
            }
            return Unit.INSTANCE;
        }
        // Any other code reads the argument as a package removal event and compares
        // case-insensitively, so removing com.Example.app still closes an alert for
        // com.example.app.
        PackageRemovedEvent removedEvent = (PackageRemovedEvent) obj;
        int noValue = RealtimeAlert4PUA.NO_VALUE;
        String removedPackage = removedEvent.packageName;
        if (!removedPackage.equalsIgnoreCase(realtimeAlert4PUA.pkgName)) {
            matched = 0;
        }
        if (matched != 0) {
            realtimeAlert4PUA.finish();
        }
        return Unit.INSTANCE;
    }
}
