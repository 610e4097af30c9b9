package devicelock;

import com.bumptech.glide.e_2;

/**
 * AppLockAction
 *
 * Shares all base lock-action behavior and configuration.
 */
public final class AppLockAction extends e_2 {
}
