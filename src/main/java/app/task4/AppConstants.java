package app.task4;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Build constants of this app: the variant, the language set, the SDK version and the mars scan and
 * pattern servers. The servers point at this machine.
 */
public final class AppConstants {
    public static final String TAG = "AppConstants";
    public static final String tag = TAG;
    public static final String DEFAULT_KEY = "default";
    public static final String value = "global";
    public static final String variantName = "global";
    public static final boolean isGlobal = true;
    public static final String languageSet = "ALL";
    public static final String sdkVersion = "1.0";
    public static final int localThreadCount = 2;

    public static final String marsServerUrl = "https://localhost/mars/server";
    public static final String marsServerUser = "tmms";
    public static final String marsServerPwd = "tmms";
    public static final String marsPatternUrl = "https://localhost/mars/pattern";
    public static final String marsPatternUser = "tmms";
    public static final String marsPatternPwd = "tmms";
    public static final String marsPatternSpecialServer = "https://localhost";
    public static final String marsPatternSpecialPath = "/mars/pattern/special";
    public static final String marsSocialPatternId = "social";
    public static final String marsBitmapPatternId = "bitmap";

    /** Parameters of the mars SDK: where its pattern lives and which pattern it loads. */
    public static final Map<String, Object> marsSdkParams;

    static {
        final Map<String, Object> params = new HashMap<>();
        params.put("mars_sdk_pattern_path", "mars_pattern");
        params.put("mars_sdk_pattern_id", "mars");
        marsSdkParams = Collections.unmodifiableMap(params);
    }

    private AppConstants() {
    }
}
