package app.pkg2

/**
 * The MARS engine's settings: the device id, the scan server (domain, path, user, password, id)
 * and the query server's domain and credentials, as the engine's scan context takes them.
 */
class ScanSettings {
    @JvmField var deviceId: String? = null
    @JvmField var domain: String? = null
    @JvmField var path: String? = null
    @JvmField var user: String? = null
    @JvmField var pwd: String? = null
    @JvmField var id: String? = null
    @JvmField var queryDomain: String? = null
    @JvmField var queryUser: String? = null
    @JvmField var queryPwd: String? = null
}
