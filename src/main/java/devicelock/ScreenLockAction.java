package devicelock;

import com.bumptech.glide.e_2;

/**
 * ScreenLockAction
 *
 * Inherits all behavior and configuration from the base lock action.
 */
public final class ScreenLockAction extends e_2 {
}
