/*
 * Matches the most recent call against the stored call history. When the stored entry for that
 * call's uri is also the latest stored entry, it writes the call's type and the current time to
 * that entry. Otherwise it logs and posts a DispatchRunnable built from this instance and 27 to
 * the main looper with a 2000 ms delay. Lookups and the update all go through CallHistoryStore,
 * and any exception is printed and logged, never rethrown.
 */
package app.calls;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelsavio.callblock.CallManager$Companion;
import com.pelsavio.callblock.receiver.CallIncomingReceiver;

import app.callblock.CallBlockUtil;
import app.callblock.CallHistoryStore;
import app.callblock.CallManagerHolder;
import app.callblock.DefaultCallBlockProvider;
import app.callhistory.CallHistoryEntry;
import app.log.Logger2;
import app.task3.DispatchRunnable;

import java.util.Date;

public final class CallHistoryUpdater implements Runnable {
    public final int kind;

    public CallHistoryUpdater(int i) {
        this.kind = i;
    }

    @Override // java.lang.Runnable
    public final void run() {

        // Fetched outside the try, but a null result still fails at the uri read below, where the
        // catch prints and logs it.
        CallHistoryEntry result = CallBlockUtil.getRecentCall();
        try {
            String str = CallIncomingReceiver.lastNumber;
            Logger2.debug("CallIncomingReceiver", "updateHistory entry uri : " + result.uri);
            CallManager$Companion companion = CallManagerHolder.companion;

            ((DefaultCallBlockProvider) companion.getInstance()).getClass();
            final String createdTime = result.uri;
            CallHistoryEntry history = CallHistoryStore.findByUri(createdTime);

            ((DefaultCallBlockProvider) companion.getInstance()).getClass();
            CallHistoryEntry lastHistory = CallHistoryStore.getLatestHistory();

            if (history != null) {
                Logger2.debug("CallIncomingReceiver", "updateHistory history uri : " + history.uri);
            } else {
                Logger2.debug("CallIncomingReceiver", "updateHistory history is null");
            }
            if (lastHistory != null) {
                Logger2.debug("CallIncomingReceiver", "updateHistory lastHistory uri : " + lastHistory.uri);
            } else {
                Logger2.debug("CallIncomingReceiver", "updateHistory lastHistory is null");
            }
            // The update needs both lookups to agree, so a missing entry, a missing latest entry
            // or differing uris all fall through to the delayed post.
            if (history != null) {
                String uri = history.uri;

                // If URIs are not equal, don't try updating DB
                if (lastHistory != null && TextUtils.equals(uri, lastHistory.uri)) {
                    ((DefaultCallBlockProvider) companion.getInstance()).getClass();
                    // The timestamp is wall-clock milliseconds taken when the update runs, not a
                    // time carried by the call entry.
                    CallHistoryStore.updateHistory(result.type, new Date().getTime(), uri);
                    return;
                }
            }
            Logger2.debug("CallIncomingReceiver", "history uri is not equal as lastHistory, retry later");
            new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(this, 27), 2000L);

        } catch (Exception e) {
            e.printStackTrace();
            String str = CallIncomingReceiver.lastNumber;
            Logger2.error("CallIncomingReceiver", "updateHistory error : " + e.getMessage());
        }
    }
}
