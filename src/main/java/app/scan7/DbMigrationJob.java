/*
 * Refreshes the cached scan counters in ScanDataStore from the databases: the virus count, the
 * fake-ad alert count from the virus repository, and the high, medium and low privacy risk counts
 * for levels 3, 2 and 1. create and invoke build and run a fresh instance with no captured state.
 * Failures are logged with stack traces instead of being thrown.
 */
package app.scan7;

import kotlin.ResultKt;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.lock4.AppLockBase;
import app.scan2.PrivacyRepository;
import app.melrolin.VirusRepository;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class DbMigrationJob extends SuspendLambda implements Function2<Object, Object, Object> {
    @Override // coroutines.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new DbMigrationJob(2, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object completion) {
        return ((DbMigrationJob) create((CoroutineScope) obj, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    public DbMigrationJob(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override // coroutines.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // The outer try catches only IllegalStateException and SQLiteDiskIOException; any other
        // exception from the repositories propagates out of invokeSuspend.
        try {
            Log.d("tmms-db-migration", "start");
            VirusRepository virusRepository = AppLockBase.getVirusRepository();
            int virusCount = 0;
            // A failed virus count leaves virusCount at 0, and that 0 is still written, so the
            // stored count reads as no viruses instead of keeping its old value.
            try {
                virusCount = virusRepository.dao.countViruses();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            ScanDataStore.setVirusCount(virusCount);
            // Errors from here on fall to the outer catch; counters written before the failing
            // call keep their new values and the later ones keep their old ones.
            ScanDataStore.setCleanerPuaCount(AppLockBase.getVirusRepository().countFakeAdAlerts());
            PrivacyRepository privacyRepository = AppLockBase.getPrivacyRepository();
            ScanDataStore.setHighPrivacyRiskCount(privacyRepository.countByRiskLevel(3));
            ScanDataStore.setMediumPrivacyRiskCount(privacyRepository.countByRiskLevel(2));
            ScanDataStore.setLowPrivacyRiskCount(privacyRepository.countByRiskLevel(1));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (SQLiteDiskIOException e) {
            e.printStackTrace();
        }
        return Unit.INSTANCE;
    }
}
