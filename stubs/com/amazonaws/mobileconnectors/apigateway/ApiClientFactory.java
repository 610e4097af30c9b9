// Stand-in for the AWS Mobile SDK's API Gateway ApiClientFactory (not served here). build(T) returns
// a client of the given interface whose methods that take an ApiRequest send it with
// HttpURLConnection to endpoint + path and return the ApiResponse. Requests are not SigV4-signed:
// the credentials provider is kept but not used (AWS sign-in is not rebuilt).
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.auth.AWSCredentialsProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiClientFactory {
    private String endpoint;
    private String region;
    private AWSCredentialsProvider credentialsProvider;

    public ApiClientFactory endpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    /**
     * The region is only stored here and returned by getRegion; nothing that send puts on the wire
     * depends on it, whereas the AWS factory uses the region when it signs requests.
     */
    public ApiClientFactory region(String region) {
        this.region = region;
        return this;
    }

    public ApiClientFactory credentialsProvider(AWSCredentialsProvider provider) {
        this.credentialsProvider = provider;
        return this;
    }

    public String getRegion() {
        return region;
    }

    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> apiClass) {
        final String base = endpoint;
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    if ("toString".equals(method.getName())) {
                        return "ApiClient(" + base + ")";
                    }
                    if ("hashCode".equals(method.getName())) {
                        return System.identityHashCode(proxy);
                    }
                    return args != null && args.length == 1 && proxy == args[0];
                }
                // Only a method taking exactly one ApiRequest is served in this stub, so the
                // generated client's annotated operation methods, which the AWS factory turns into
                // requests itself, end in the exception below instead.
                if (args != null && args.length == 1 && args[0] instanceof ApiRequest) {
                    return send(base, (ApiRequest) args[0]);
                }
                throw new UnsupportedOperationException("API Gateway stand-in has no operation " + method.getName());
            }
        };
        return (T) Proxy.newProxyInstance(apiClass.getClassLoader(), new Class<?>[] {apiClass}, handler);
    }

    static ApiResponse send(String base, ApiRequest request) throws IOException {
        String path = request.getPath() == null ? "" : request.getPath();
        URL url = new URL(base.endsWith("/") && path.startsWith("/") ? base + path.substring(1) : base + path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod(request.getHttpMethod().name());
            for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                if (!"Content-Length".equalsIgnoreCase(h.getKey())) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            byte[] body = request.getBody();
            if (body != null) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buf.write(chunk, 0, n);
                }
                in.close();
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                if (h.getKey() != null && !h.getValue().isEmpty()) {
                    headers.put(h.getKey(), h.getValue().get(0));
                }
            }
            return new ApiResponse(code, conn.getResponseMessage(), buf.toByteArray(), headers);
        } finally {
            conn.disconnect();
        }
    }
}
