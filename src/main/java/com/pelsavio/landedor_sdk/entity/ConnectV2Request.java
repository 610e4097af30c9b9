/*
 * Holds the body of a session connect: values go in only through setters and have no getters, so
 * they leave the object only by reflection-based serialisation. PushArg and InitArg are built with
 * chained setters and attached with setPushArg and setInitArg. Unlike the other requests it does
 * not extend BaseRequest, so it carries no url, session token or sequence number.
 */
package com.pelsavio.landedor_sdk.entity;

/**
 * Opens a support session: the device and client ids, the push and init arguments, and, for a
 * session resumed with a support code, the token and mode "plus".
 */
public class ConnectV2Request {
    private String clientId;
    private String uuid;
    /**
     * PushArg carries only the user.
     */
    private PushArg pushArg;
    private InitArg initArg;
    /**
     * Left null for a new session; set together with mode for a resumed one.
     */
    private String token;
    private String mode;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setPushArg(PushArg pushArg) {
        this.pushArg = pushArg;
    }

    public void setInitArg(InitArg initArg) {
        this.initArg = initArg;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public static class PushArg {
        private String user;

        public PushArg setUser(String user) {
            this.user = user;
            return this;
        }
    }

    /**
     * Each setter returns this, so the whole argument can be built in one chained expression.
     */
    public static class InitArg {
        private String locale;
        private String version;
        private String user;
        /**
         * An int always has a value: 0 when setBotRequest is never called.
         */
        private int botRequest;
        private String productID;
        /**
         * With no getters, field names such as SN and OS are the only names a reflection-based
         * serialiser can write, so renaming a field changes the request.
         */
        private String SN;
        private String deviceType;
        private String deviceModel;
        private String deviceBrand;
        private String email;
        private String customerType;
        private String OS;

        public InitArg setLocale(String locale) {
            this.locale = locale;
            return this;
        }

        public InitArg setVersion(String version) {
            this.version = version;
            return this;
        }

        public InitArg setUser(String user) {
            this.user = user;
            return this;
        }

        public InitArg setBotRequest(int botRequest) {
            this.botRequest = botRequest;
            return this;
        }

        public InitArg setProductID(String productID) {
            this.productID = productID;
            return this;
        }

        public InitArg setSN(String SN) {
            this.SN = SN;
            return this;
        }

        public InitArg setDeviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public InitArg setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public InitArg setDeviceBrand(String deviceBrand) {
            this.deviceBrand = deviceBrand;
            return this;
        }

        public InitArg setEmail(String email) {
            this.email = email;
            return this;
        }

        public InitArg setCustomerType(String customerType) {
            this.customerType = customerType;
            return this;
        }

        public InitArg setOS(String OS) {
            this.OS = OS;
            return this;
        }
    }
}
