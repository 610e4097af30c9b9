package app.appauth.webview

import android.util.Base64
import org.json.JSONObject

/**
 * The claims of a signed token (a JWT such as the OIDC ID token or access token): the JSON object
 * of its payload part. Parsing does not verify the signature.
 */
class SignatureInfo(@JvmField val claims: HashMap<String, Any?>) {
    @JvmField
    val additionalParameters: HashMap<String, Any?> = claims

    @JvmField
    val additionalValues: HashMap<String, Any?> = claims

    companion object {
        /** Throws IllegalArgumentException for a text that is not a JWT, JSONException for bad JSON. */
        @JvmStatic
        fun parse(token: String): SignatureInfo {
            val parts = token.split(".")
            require(parts.size >= 2) { "not a JWT" }
            val payload = Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            val json = JSONObject(String(payload, Charsets.UTF_8))
            val claims = HashMap<String, Any?>()
            for (key in json.keys()) {
                claims[key] = json.opt(key)
            }
            return SignatureInfo(claims)
        }

        @JvmStatic
        fun fromToken(token: String?): SignatureInfo = parse(token ?: "")
    }
}
