/*
 * Holds constants for a JSON policy document: two source URLs, a built-in default policy, and the
 * key names used to read the document's sections. The top-level keys select the version, domain,
 * app and device sections. The nested keys select app groups inside the app section.
 */
package com.pelsavio.vpn.common.data;

public class PolicyConstants {
    public static final String URL = "http://policy.vpn.example/1.0/android.json";
    public static final String BETA_URL = "http://beta-policy.vpn.example/1.0/android.json";
    /**
     * A JSON object with an empty Domain section, an AppPolicy object whose groups map package
     * names to an action of bypass or proxy, and numeric NextCheck and Version fields. Its group
     * names match the nested key constants below.
     */
    public static final String DEFAULT_POLICY = "{\"Domain\": {},\"AppPolicy\": {\"Global\": {\"com.whatsapp\": {\"action\": \"bypass\"}, \"com.google.android.youtube\": {\"action\": \"bypass\"}, \"com.facebook.orca\": {\"action\": \"bypass\"}, \"jp.naver.line.android\": {\"action\": \"bypass\"}}, \"DirectPass\": {\"com.android.chrome\" : { \"action\": \"proxy\" },\"com.android.browser\" : { \"action\": \"proxy\" }},\"TMMS\": {\"com.android.vending\" : { \"action\": \"proxy\" },\"com.android.providers.media\" : { \"action\": \"proxy\" }},\"Ehime\": {\"tv.abema\" : { \"action\": \"bypass\" },\"jp.nicovideo.android\" : { \"action\": \"bypass\" }, \"jp.co.granks.clipbox4Gp\" : { \"action\": \"bypass\" },\"jp.co.nttdocomo.videostoresc\" : { \"action\": \"bypass\" },\"jp.co.yahoo.gyao.android.app\" : { \"action\": \"bypass\" },\"com.linecorp.linelive\" : { \"action\": \"bypass\" },\"jp.hamitv.hamiand1\" : { \"action\": \"bypass\" },\"jp.linecorp.linemusic.android\" : { \"action\": \"bypass\" },\"com.mobirocket.musictubee2\" : { \"action\": \"bypass\" }}},\"NextCheck\": 86400,\"Version\": 1000001}";

    /**
     * Names the top-level numeric field; DEFAULT_POLICY carries one.
     */
    public static final String WHITE_LIST_POLICY_KEY_VERSION = "Version";
    public static final String WHITE_LIST_POLICY_KEY_DOMAIN_POLICY = "Domain";
    public static final String WHITE_LIST_POLICY_KEY_APP_POLICY = "AppPolicy";
    /**
     * DEFAULT_POLICY has no section under this key.
     */
    public static final String WHITE_LIST_POLICY_KEY_DEVICE_POLICY = "Device";
    /**
     * These four keys name groups nested inside the AppPolicy object, not top-level fields.
     */
    public static final String WHITE_LIST_POLICY_KEY_GLOBAL = "Global";
    public static final String WHITE_LIST_POLICY_KEY_TMMS = "TMMS";
    public static final String WHITE_LIST_POLICY_KEY_DP = "DirectPass";
    public static final String WHITE_LIST_POLICY_KEY_EHIME = "Ehime";
    /**
     * A header-style key name, kept apart from the JSON body keys above.
     */
    public static final String WHITE_LIST_PROTECT_SIGN_KEY = "x-amz-meta-sign";
}
