package com.pelsavio.landedor_sdk.entity;

/** Posts the device description that opens a new support session. */
public class PostTukaRequest extends BaseRequest {
    private Content content;

    public void setContent(Content content) {
        this.content = content;
    }

    public static class Content {
        private String desc;

        public Content setDesc(String desc) {
            this.desc = desc;
            return this;
        }
    }
}
