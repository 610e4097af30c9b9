// Stand-in for the AWS Mobile SDK's API Gateway ApiRequest (com.amazonaws:aws-android-sdk-apigateway-core
// is not served here): the method, path, headers and body of one request.
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.http.HttpMethodName;

import java.util.LinkedHashMap;
import java.util.Map;

public class ApiRequest {
    private final String apiName;
    private HttpMethodName httpMethod = HttpMethodName.GET;
    private String path = "";
    private final Map<String, String> headers = new LinkedHashMap<>();
    private byte[] body;

    public ApiRequest(String apiName) {
        this.apiName = apiName;
    }

    public ApiRequest withHttpMethod(HttpMethodName method) {
        this.httpMethod = method;
        return this;
    }

    public ApiRequest withPath(String path) {
        this.path = path;
        return this;
    }

    public ApiRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public ApiRequest withBody(String body) {
        this.body = body == null ? null : body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return this;
    }

    public ApiRequest withBody(byte[] body) {
        this.body = body;
        return this;
    }

    public String getApiName() {
        return apiName;
    }

    public HttpMethodName getHttpMethod() {
        return httpMethod;
    }

    public String getPath() {
        return path;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }
}
