// Stand-in for the AWS Mobile SDK's API Gateway ApiResponse (not served here): status and body of
// one answer.
package com.amazonaws.mobileconnectors.apigateway;

import java.util.Map;

public class ApiResponse {
    private final int statusCode;
    private final String statusText;
    private final byte[] content;
    private final Map<String, String> headers;

    public ApiResponse(int statusCode, String statusText, byte[] content, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.statusText = statusText;
        this.content = content;
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusText() {
        return statusText;
    }

    public byte[] getRawContent() {
        return content;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
