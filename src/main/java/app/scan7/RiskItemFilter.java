/*
 * Returns the privacy records that are not approved and whose risk level passes the threshold
 * chosen by type. When app privacy scanning is off, it returns the empty list at once. Otherwise
 * it walks all privacy records and checks approval through the trust repository, by package name
 * or by file path depending on install type. An entry is kept if its risk level is allowed for the
 * ordinal that ConstraintAnchorType.ordinalOf returns for type.
 */
package app.scan7;

import kotlin.ResultKt;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.lock4.AppLockBase;
import app.scan.store.PrivacyApprovedStore;
import scanentry.PrivacyEntry;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import enums.ConstraintAnchorType;

public final class RiskItemFilter extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int type;

    public RiskItemFilter(int type, Continuation continuation) {
        super(2, continuation);
        this.type = type;
    }

    @Override // coroutines.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new RiskItemFilter(this.type, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object completion) {
        return ((RiskItemFilter) create((CoroutineScope) obj, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // coroutines.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        MMKV mmkv = ScanDataStore.dataStore;
        int level = this.type;
        if (!ScanSettings.isAppPrivacyScan()) {
            return EmptyList.INSTANCE;
        }
        ArrayList allRecords = AppLockBase.getPrivacyRepository().getAllRecords();
        ArrayList arrayList = new ArrayList();
        for (Object item : allRecords) {
            PrivacyEntry privacyEntry = (PrivacyEntry) item;
            PrivacyApprovedStore trustRepository = AppLockBase.getTrustRepository();
            // Install types other than 1 and 2 skip the approval check and are treated as
            // unapproved.
            boolean unapproved = true;
            int installType = privacyEntry.getInstallType();
            if (installType == 1) {
                unapproved = !trustRepository.isPackageApproved(privacyEntry.getPkgName());
            } else if (installType == 2) {
                unapproved = !trustRepository.isFileApproved(privacyEntry.getFilePath());
            }
            if (unapproved) {
                // Ordinal 0 keeps risk levels 1 to 3, ordinal 1 keeps levels 2 and 3, ordinal 2
                // keeps only level 3, and any other ordinal keeps nothing; getPrivacyRiskTotal in
                // ScanDataStore applies the same mapping to the cached counts. Example: an entry
                // at level 2 is kept for ordinal 0 or 1 but not for ordinal 2.
                int ordinal = ConstraintAnchorType.ordinalOf(level);
                int riskLevel = privacyEntry.getPrivacyRiskLevel();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal == 2 && riskLevel == 3) {
                            arrayList.add(item);
                        }
                    } else if (riskLevel == 2 || riskLevel == 3) {
                        arrayList.add(item);
                    }
                } else if (riskLevel == 1 || riskLevel == 2 || riskLevel == 3) {
                    arrayList.add(item);
                }
            }
        }
        return arrayList;
    }
}
