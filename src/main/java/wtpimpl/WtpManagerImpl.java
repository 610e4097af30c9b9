package wtpimpl;

import app.guard.SafetyNetResultHandler;

import com.pelsavio.tmmssuite.wtp.WtpManager;

import java.util.List;

/**
 * The manager behind WtpManager.getInstance(). MainService sets these static fields before it
 * initialises the manager. Its init step is not written: no caller shows what it does.
 */
public final class WtpManagerImpl extends WtpManager {
    public static String guid;
    public static SafetyNetResultHandler callback;
    public static List<String> apps;
}
