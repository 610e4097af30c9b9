package app.content;

import android.util.Log;

import com.google.gson.internal.ObjectConstructor;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Holds one object for several callers; the kind says what it is used as: 2 a row binding's badge
 * image, 6 Gson's constructor of a type with a no-argument constructor, 13 the callback of the
 * certificate-check upload (payload is the ResultHolder that started it). Built from a ContentInfo
 * alone it wraps that built content.
 */
public final class ContentInfoWrapper implements ObjectConstructor<Object>, Callback {
    public final Object b;
    public final Object payload;
    private final int kind;

    public ContentInfoWrapper(Object content) {
        this(content, -1);
    }

    public ContentInfoWrapper(Object value, int kind) {
        this.b = value;
        this.payload = value;
        this.kind = kind;
    }

    /** Kind 6: a new instance through the stored no-argument constructor. */
    @Override
    public Object construct() {
        Constructor<?> constructor = (Constructor<?>) b;
        try {
            return constructor.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Failed to invoke constructor '" + constructor.getName() + "' with no args", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Failed to invoke constructor '" + constructor.getName() + "' with no args",
                    e.getCause());
        }
    }

    /** A failed request handed on by its owner. */
    public void onError(Exception exception) {
        Log.e("ContentInfoWrapper", "request failed, kind " + kind, exception);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        onError(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        Log.d("CertificatePin", "upload response: " + response.code());
        response.close();
    }
}
