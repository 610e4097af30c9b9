/*
 * Holds a chat message body: product details at the top level and the message itself in
 * MsgContent, whose code is fixed at construction and whose other fields are set by chained
 * setters. ClientInfo is filled wholly by its constructor and attached with setClientInfo. Only
 * wording, image url and stopRemote can be read back, through their getters.
 */
package com.pelsavio.landedor_sdk.entity;

/** Posts a chat message (text, image, video or file link) with the client's product details. */
public class SendMsgRequest extends BaseRequest {
    private MsgContent content;
    private String language;
    private String product;
    private String version;

    public void setContent(MsgContent content) {
        this.content = content;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public static class MsgContent {
        /**
         * Final with no setter, so each content object keeps the code it was made with.
         */
        private final String code;
        /**
         * A primitive long, so it is 0 unless setTimestamp is called.
         */
        private long timestamp;
        /**
         * A primitive int, so an unset type is 0.
         */
        private int type;
        private String pcState;
        private String wording;
        private String imageurl;
        private String videourl;
        private String fileurl;
        /**
         * False unless setStopRemote(true) is called.
         */
        private boolean stopRemote;
        private String filename;
        private String errorReason;
        private ClientInfo clientInfo;

        public MsgContent(String code) {
            this.code = code;
        }

        public MsgContent setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public MsgContent setType(int type) {
            this.type = type;
            return this;
        }

        public MsgContent setPcState(String pcState) {
            this.pcState = pcState;
            return this;
        }

        public MsgContent setWording(String wording) {
            this.wording = wording;
            return this;
        }

        /**
         * One of three getters on MsgContent; every other field is write-only here.
         */
        public String getWording() {
            return wording;
        }

        public MsgContent setImageurl(String imageurl) {
            this.imageurl = imageurl;
            return this;
        }

        public String getImageurl() {
            return imageurl;
        }

        public MsgContent setVideourl(String videourl) {
            this.videourl = videourl;
            return this;
        }

        public MsgContent setFileurl(String fileurl) {
            this.fileurl = fileurl;
            return this;
        }

        public MsgContent setStopRemote(boolean stopRemote) {
            this.stopRemote = stopRemote;
            return this;
        }

        public boolean getStopRemote() {
            return stopRemote;
        }

        public MsgContent setFilename(String filename) {
            this.filename = filename;
            return this;
        }

        public MsgContent setErrorReason(String errorReason) {
            this.errorReason = errorReason;
            return this;
        }

        public MsgContent setClientInfo(ClientInfo clientInfo) {
            this.clientInfo = clientInfo;
            return this;
        }
    }

    /**
     * All five fields are final and set only by the constructor, so a ClientInfo cannot change
     * after it is made.
     */
    public static class ClientInfo {
        private final String email;
        private final String level;
        private final String sn;
        private final String productId;
        private final String channelSkuId;

        public ClientInfo(String email, String level, String sn, String productId, String channelSkuId) {
            this.email = email;
            this.level = level;
            this.sn = sn;
            this.productId = productId;
            this.channelSkuId = channelSkuId;
        }
    }
}
