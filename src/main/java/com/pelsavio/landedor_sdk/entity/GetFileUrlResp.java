package com.pelsavio.landedor_sdk.entity;

/** Upload target of a file: content.url takes the upload, content.file is where it can be fetched. */
public class GetFileUrlResp extends BaseResp {
    private Content content = new Content();

    public Content getContent() {
        return content;
    }

    public String getUploadUrl() {
        return content.getUrl();
    }

    public String getDownloadUrl() {
        return content.getFile();
    }

    public static class Content {
        private String url;
        private String file;

        public String getUrl() {
            return url;
        }

        public String getFile() {
            return file;
        }
    }
}
