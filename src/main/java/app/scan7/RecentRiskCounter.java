/*
 * Counts the scan history entries since the cutoff whose scanType is 1, and returns the number as
 * an Integer. type chooses the query: Integer.MIN_VALUE asks the repository for all history since
 * the cutoff, while any other value is passed to getRiskHistorySince as a filter. Any failure
 * while querying yields a count of 0.
 */
package app.scan7;

import kotlin.ResultKt;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.lock4.AppLockBase;
import scanentry.ScanHistoryItem;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class RecentRiskCounter extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int type;

    public RecentRiskCounter(int type, Continuation continuation) {
        super(2, continuation);
        this.type = type;
    }

    @Override // coroutines.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new RecentRiskCounter(this.type, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object completion) {
        return ((RecentRiskCounter) create((CoroutineScope) obj, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // coroutines.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        List list;
        ResultKt.throwOnFailure(obj);
        // last 30 days
        long since = System.currentTimeMillis() - 2592000000L;
        try {
            int type = this.type;
            // Integer.MIN_VALUE is the marker for no type filter, so no real type can use that
            // value.
            if (type != Integer.MIN_VALUE) {
                list = AppLockBase.getScanHistoryRepository().getRiskHistorySince(type, since);
            } else {
                list = AppLockBase.getScanHistoryRepository().getHistorySince(since);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            list = null;
        }
        Iterable iterable = list;
        if (list == null) {
            iterable = EmptyList.INSTANCE;
        }
        int count = 0;
        // Example: three entries with scanType 1, 2 and 1 give a count of 2.
        for (Object item : iterable) {
            ScanHistoryItem scanHistoryItem = (ScanHistoryItem) item;
            if (scanHistoryItem.scanType == 1) {
                count++;
            }
        }
        return new Integer(count);
    }
}
