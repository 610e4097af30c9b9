/*
 * Carries scan settings as a mutable bean: thread counts, archive unzip depth, timeout, retry
 * count, script name, folders, and several groups of server domains, paths, credentials and proxy
 * settings. Fields start null unless given a default here. Only setPath and the two extra-log
 * getters alter a value on the way in or out; setProxyAuth writes two fields at once.
 */
package com.pelsavio.mars.marssdk.scan;

/**
 * Defines Scan context including multi-thread, local, cloud scan.
 *
 */
public class ScanCtx {

    private final static String ANDROID_SCAN_SCRIPT = "apkscan.ams";

    /**
     * Local and cloud thread counts both default to 1, and their setters store any value as given.
     */
    private int          cloudThreadNum            = 1;
    private String       deviceID;
    private int          localThreadNum            = 1;
    /**
     * Defaults to a depth of 3; setUnzipLevel stores any value as given.
     */
    private int          unzipLevel                = 3;
    /**
     * UploadTelemetryAuth, UploadTelemetryDomain and UploadTelemetryPath are a separate server
     * group from domain and path below, each with its own setter.
     */
    private String       UploadTelemetryAuth;
    private String       UploadTelemetryDomain;
    private String       UploadTelemetryPath;

    private String       UserPrincipalName;

    /**
     * auDomain, auPath and auPatternId are another separate group; auDomain is read through
     * getAuDomein.
     */
    private String       auDomain;
    private String       auPath;
    private String       auPatternId;
    /**
     * domain and path sit beside user and pwd below; setPath is the only writer of path and always
     * gives it a leading slash.
     */
    private String       domain;
    private String       path;

    private String       id;
    private String       patronusDomain;
    /**
     * An int flag that defaults to 0 and is stored as given.
     */
    private int          patronusFeature           = 0;
    private String       patternFolder;
    /**
     * proxyUser and proxyPwd are written only together, by setProxyAuth, separately from proxy
     * itself.
     */
    private String       proxy;
    private String       proxyPwd;
    private String       proxyUser;
    private String       pwd;
    /**
     * queryDomain, queryPath, queryUser and queryPwd are a separate domain, path and credential
     * set with individual setters.
     */
    private String       queryDomain;
    private String       queryPath;
    private String       queryPwd;
    private String       queryUser;
    private String       script                    = ANDROID_SCAN_SCRIPT;  // APK
                                                                            // scan
                                                                            // script
                                                                            // is
                                                                            // apkscan.ams
    private int          timeout                   = 3 * 1000;
    private String       tempFolder;
    private String       user;
    private int          xdrSendingInterval;
    /**
     * Defaults to 3 retries; timeout above defaults to 3 * 1000, which is 3000.
     */
    private int          retry                     = 3;
    /**
     * extraLogId and extraLogFile start null, but their getters return an empty string instead, so
     * callers never see null for them.
     */
    private String       extraLogId;
    private String       extraLogFile;

    /**
     * Returns the value stored by setAuDomain.
     */
    public String getAuDomein() {
        return auDomain;
    }

    public String getAuPath() {
        return auPath;
    }

    public String getAuPatternId() {
        return auPatternId;
    }

    public int getCloudThreadNum() {
        return cloudThreadNum;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * An unset log file reads as an empty string.
     */
    public String getExtraLogFile() {
        return extraLogFile == null ? "" : this.extraLogFile;
    }

    public String getExtraLogId() {
        return extraLogId == null ? "" : extraLogId;
    }

    public String getId() {
        return id;
    }

    public int getLocalThreadNum() {
        return localThreadNum;
    }

    public String getPath() {
        return path;
    }

    public String getPatronusDomain() {
        return patronusDomain;
    }

    public int getPatronusFeature() {
        return patronusFeature;
    }

    public String getPatternFolder() {
        return patternFolder;
    }

    public String getProxy() {
        return proxy;
    }

    public String getProxyPwd() {
        return proxyPwd;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public String getPwd() {
        return pwd;
    }

    public String getQueryDomain() {
        return queryDomain;
    }

    public String getQueryPath() {
        return queryPath;
    }

    public String getQueryPwd() {
        return queryPwd;
    }

    public String getQueryUser() {
        return queryUser;
    }

    public int getRetry() {
        return retry;
    }

    public String getScript() {
        return script;
    }

    public String getTempFolder() {
        return tempFolder;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getUnzipLevel() {
        return unzipLevel;
    }

    public String getUploadTelemetryAuth() {
        return UploadTelemetryAuth;
    }

    public String getUploadTelemetryDomain() {
        return UploadTelemetryDomain;
    }

    public String getUploadTelemetryPath() {
        return UploadTelemetryPath;
    }

    public String getUser() {
        return user;
    }

    public String getUserPrincipalName() {
        return UserPrincipalName;
    }

    public void setAuDomain(String auDomain) {
        this.auDomain = auDomain;
    }

    public void setAuPath(String auPath) {
        this.auPath = auPath;
    }

    public void setAuPatternId(String auPatternId) {
        this.auPatternId = auPatternId;
    }

    public void setCloudThreadNum(int cloudThreadNum) {
        this.cloudThreadNum = cloudThreadNum;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setExtraLogFile(String logFile) {
        this.extraLogFile = logFile;
    }

    public void setExtraLogId(String logId) {
        this.extraLogId = logId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalThreadNum(int localThreadNum) {
        this.localThreadNum = localThreadNum;
    }

    /**
     * path must not be null; scan becomes /scan, while /scan is kept unchanged.
     */
    public void setPath(String path) {
        if (path.startsWith("/"))
            this.path = path;
        else
            this.path = "/".concat(path);
    }

    public void setPatronusDomain(String patronusDomain) {
        this.patronusDomain = patronusDomain;
    }

    public void setPatronusFeature(int f) {
        this.patronusFeature = f;
    }

    public void setPatternFolder(String patternFolder) {
        this.patternFolder = patternFolder;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    /**
     * Writes both proxy credentials in one call; neither has a setter of its own.
     */
    public void setProxyAuth(String user, String pwd) {
        this.proxyUser = user;
        this.proxyPwd = pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setQueryDomain(String queryDomain) {
        this.queryDomain = queryDomain;
    }

    public void setQueryPath(String queryPath) {
        this.queryPath = queryPath;
    }

    public void setQueryPwd(String queryPwd) {
        this.queryPwd = queryPwd;
    }

    public void setQueryUser(String queryUser) {
        this.queryUser = queryUser;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public void setTempFolder(String tempFolder) {
        this.tempFolder = tempFolder;
    }

    /**
     * Stored as given, replacing the default of 3000.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     *
     * @param unzipLevel
     *            default is 3.
     */
    public void setUnzipLevel(int unzipLevel) {
        this.unzipLevel = unzipLevel;
    }

    public void setUploadTelemetryAuth(String uploadTelemetryAuth) {
        this.UploadTelemetryAuth = uploadTelemetryAuth;
    }

    public void setUploadTelemetryDomain(String uploadTelemetryDomain) {
        this.UploadTelemetryDomain = uploadTelemetryDomain;
    }

    public void setUploadTelemetryPath(String uploadTelemetryPath) {
        this.UploadTelemetryPath = uploadTelemetryPath;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setUserPrincipalName(String userPrincipalName) {
        this.UserPrincipalName = userPrincipalName;
    }
}
