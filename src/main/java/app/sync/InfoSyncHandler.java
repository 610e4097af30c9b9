/*
 * Exchanges password and key information between packages: infoSyncFactory packs four strings into
 * an InfoSyncPayload, and handleInfoSync applies a received payload through PreferenceHelper.
 * Loading this class installs a new instance as NetworkCommunicationService.infoSyncHelper.
 * Payloads sent from this same package, or carrying a different hashed account, are dropped;
 * otherwise only non-null password and key fields overwrite the stored values.
 */
package app.sync;

import android.content.Context;

import app.log.AppLog;

import com.pelsavio.tmmssuite.service.InfoSyncHelper;
import com.pelsavio.tmmssuite.service.NetworkCommunicationService;
import com.pelsavio.tmmssuite.service.PreferenceHelper;

import java.io.Serializable;

public class InfoSyncHandler implements InfoSyncHelper {
    public static final String TAG;

    static {
        TAG = AppLog.makeTag(InfoSyncHandler.class);
        // Runs once at class initialization and replaces any helper assigned before it.
        NetworkCommunicationService.infoSyncHelper = new InfoSyncHandler();
    }

    @Override
    public final void handleInfoSync(final Serializable serializable, final Context context) {
        final PreferenceHelper instance = PreferenceHelper.getInstance(context);
        // The payload must be an InfoSyncPayload with non-null packageName and hashedAccount, or
        // these lines throw.
        final InfoSyncPayload infoSyncPayload = (InfoSyncPayload) serializable;
        if (infoSyncPayload.packageName.equals(context.getPackageName())) {
            AppLog.debug(InfoSyncHandler.TAG, "Omit the sync sent from the current package");
            return;
        }
        if (!infoSyncPayload.hashedAccount.equals(instance.hashedAccount())) {
            AppLog.info(InfoSyncHandler.TAG, "Omit the sync sent from another account");
            return;
        }
        AppLog.info(InfoSyncHandler.TAG, "Store the information from other package!");
        // Null fields leave stored values unchanged, so a partial payload updates only what it
        // carries.
        if (infoSyncPayload.hashedPassword != null) {
            instance.setHashedPassword(infoSyncPayload.hashedPassword);
        }
        if (infoSyncPayload.superKey != null) {
            instance.setSuperKey(infoSyncPayload.superKey);
        }
    }

    /**
     * Copies the arguments as given; null values are accepted here and later skipped by
     * handleInfoSync.
     */
    @Override
    public final Serializable infoSyncFactory(final String   packageName,
                                        final String  hashedPassword,
                                        final String superKey,
                                        final String  hashedAccount) {
        final InfoSyncPayload infoSyncPayload = new InfoSyncPayload();
        infoSyncPayload.packageName = packageName;
        infoSyncPayload.hashedPassword = hashedPassword;
        infoSyncPayload.superKey = superKey;
        infoSyncPayload.hashedAccount = hashedAccount;
        return infoSyncPayload;
    }

}
