package wtpimpl;

import com.pelsavio.tmmssuite.wtp.WtpManager;

/**
 * The manager behind WtpManager.getInstance(). The web threat protection setup itself (device id,
 * config, monitored apps, init) is held by app.task2.WtpHelper, which MainService fills.
 */
public final class WtpManagerImpl extends WtpManager {
}
