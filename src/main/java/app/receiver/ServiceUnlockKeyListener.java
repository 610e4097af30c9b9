/*
 * Checks the text typed into the lock overlay's key field and unlocks the device through the
 * service when the text matches. The check builds two SHA-256 hashes, the entry plus the account
 * ID and the entry plus an MD5 of the hash seed, and compares them with the stored hashed password
 * and super key. A match on either one, or no stored secret at all, unlocks; otherwise the service
 * shows the password prompt as an error.
 */
package app.receiver;

import android.view.View;

import app.log.DigestUtil;
import app.log.Logger2;
import app.tutorial.ViewFinder;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.uicomponent.EditTextDisableAutofill;

/**
 * Confirm button of the lock overlay's key dialog: the entered text unlocks the device when its
 * hash matches the account password or the super key, the same check as the lock screen activity's
 * UnlockClickListener.
 */
public final class ServiceUnlockKeyListener implements View.OnClickListener {
    public final LockScreenUIService service;
    public final EditTextDisableAutofill passcode;

    public ServiceUnlockKeyListener(LockScreenUIService service, EditTextDisableAutofill passcode) {
        this.service = service;
        this.passcode = passcode;
    }

    @Override
    public void onClick(View view) {
        String password = passcode.getText().toString();
        // An empty entry is rejected before any hashing is done.
        if (password.isEmpty()) {
            service.showError(service.getString(R.string.please_input_your_password));
            return;
        }
        NetworkJobManager jobs = NetworkJobManager.getInstance(service);
        String seed = ViewFinder.getHashSeed(service.getApplicationContext());
        // When there is no seed, seedDigest stays null and Java string concatenation then appends
        // "null" to the password.
        String seedDigest = seed == null ? null : DigestUtil.digestBytes("MD5", seed.getBytes());
        String byAccount = DigestUtil.digestString(password + jobs.getAccountID(), "SHA-256");
        String bySeed = DigestUtil.digestString(password + seedDigest, "SHA-256");
        String hashedPassword = jobs.getHashedPassword();
        String superKey = jobs.getSuperKey();
        // True only when the hashed password is null or empty and the super key is null; then any
        // non-empty entry unlocks.
        boolean noSecret = (hashedPassword == null || hashedPassword.isEmpty()) && superKey == null;
        // The bySeed hash is compared only with the super key, and the byAccount hash only with
        // the hashed password.
        if (noSecret || (bySeed != null && bySeed.equals(superKey))
                || (byAccount != null && byAccount.equals(hashedPassword))) {
            Logger2.info(LockScreenUIService.LOG_TAG, "Unlocked with the entered key.");
            service.unlockDevice();
        } else {
            service.showError(service.getString(R.string.please_input_your_password));
        }
    }
}
