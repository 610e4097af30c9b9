package com.pelsavio.vpn.providers.policy;

import android.content.Context;
import android.util.Log;

import com.pelsavio.vpn.common.data.PolicyItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/** Keeps the last policy list in a private file, so it survives restarts and empty server answers. */
public final class PolicyPersistanceHelper {
    private static final String TAG = "PolicyPersistance";
    private static final String FILE_NAME = "policy_list.dat";

    private static PolicyPersistanceHelper instance;

    private final File file;

    private PolicyPersistanceHelper(Context context) {
        file = new File(context.getApplicationContext().getFilesDir(), FILE_NAME);
    }

    public static synchronized PolicyPersistanceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PolicyPersistanceHelper(context);
        }
        return instance;
    }

    /** The saved list, or null when none was saved or it cannot be read. */
    @SuppressWarnings("unchecked")
    public synchronized ArrayList<PolicyItem> getPolicy() {
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (ArrayList<PolicyItem>) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Log.w(TAG, "read policy failed", e);
            return null;
        }
    }

    /** Saves the list; a null or empty list is not written. Needs getInstance to have run. */
    public static void savePolicy(ArrayList<PolicyItem> policyList) {
        PolicyPersistanceHelper helper = instance;
        if (helper == null || policyList == null || policyList.isEmpty()) {
            return;
        }
        synchronized (helper) {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(helper.file))) {
                out.writeObject(policyList);
            } catch (IOException e) {
                Log.w(TAG, "save policy failed", e);
            }
        }
    }
}
