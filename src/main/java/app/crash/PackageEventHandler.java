package app.crash;

import com.pelsavio.appmanager.ui.PreInstalledAppsActivity;
import com.pelsavio.appmanager.util.PackageAddedEvent;
import com.pelsavio.appmanager.util.PackageChangedEvent;
import com.pelsavio.appmanager.util.PackageRemovedEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Package events for the pre-installed apps list. kind 0 takes a PackageAddedEvent, 1 a
 * PackageRemovedEvent and 2 a PackageChangedEvent. An added or changed package is evaluated again
 * through addPackage, which replaces its entry; a removed one leaves the list.
 */
public final class PackageEventHandler implements Function1<Object, Unit> {
    public final PreInstalledAppsActivity owner;
    public final int kind;

    public PackageEventHandler(PreInstalledAppsActivity owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object event) {
        switch (kind) {
            case 0:
                owner.addPackage(((PackageAddedEvent) event).packageName);
                break;
            case 1:
                owner.adapter.removePackage(((PackageRemovedEvent) event).packageName);
                break;
            default:
                owner.addPackage(((PackageChangedEvent) event).packageName);
                break;
        }
        return Unit.INSTANCE;
    }
}
