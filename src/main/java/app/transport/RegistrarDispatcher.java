/*
 * Bundles three callbacks in one class. One is a transport transformer that turns a
 * TransportPayload into UTF-8 JSON bytes. One is a component factory whose registrar depends on
 * kind. One is a task mapper that keeps the first address of a lookup result.
 */
package app.transport;

import encoders.json.EncoderRegistry;
import encoders.json.JsonObjectWriter;

import androidx.appcompat.widget.B1_2;

import app.compat2.AppCallbackAdapter;
import lock.PatternHolder;
import app.encoding.AdapterHolder;
import app.tasks.ResultMapper;
import app.transport2.TransportHolder;
import app.util2.TransportPayload;

import com.google.android.datatransport.Transformer;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.dynamiclinks.internal.FirebaseDynamicLinkRegistrar;

import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.charset.Charset;

public final class RegistrarDispatcher implements ResultMapper, Transformer, PatternHolder {
    public final int kind;

    public RegistrarDispatcher(int i) {
        this.kind = i;
    }

    @Override // com.google.android.datatransport.Transformer
    public final Object apply(Object obj) {
        TransportPayload payload = (TransportPayload) obj;
        // These getClass calls throw NullPointerException if the shared holders are still null,
        // and do nothing else.
        TransportHolder.instance.getClass();
        AppCallbackAdapter appCallbackAdapter = AdapterHolder.adapter;
        appCallbackAdapter.getClass();
        StringWriter stringWriter = new StringWriter();
        try {
            JsonObjectWriter jsonObjectWriter = new JsonObjectWriter(stringWriter, ((EncoderRegistry) appCallbackAdapter.target).objectEncoders, ((EncoderRegistry) appCallbackAdapter.target).primitiveEncoders, ((EncoderRegistry) appCallbackAdapter.target).fallbackEncoder, ((EncoderRegistry) appCallbackAdapter.target).ignoreNullValues);
            jsonObjectWriter.encodeValue(payload);
            jsonObjectWriter.checkOpen();
            jsonObjectWriter.writer.flush();
        } catch (IOException unused) {
        }
        return stringWriter.toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override // app.components.PatternHolder
    public final Object create(B1_2 b1) {
        // Kind 8 yields the component from the data transport registrar, and every other value
        // yields the one from the dynamic links registrar.
        switch (this.kind) {
            case 8:
                return TransportRegistrar.a(b1);
            default:
                return FirebaseDynamicLinkRegistrar.a(b1);
        }
    }

    @Override // app.tasks.ResultMapper
    public final Object then(Object obj) {
        // An empty array throws ArrayIndexOutOfBoundsException, and only the first of several
        // addresses is returned.
        return ((InetAddress[]) obj)[0];
    }
}
