/*
 * Builds body converters for an API client from one shared Gson instance. For a given type it
 * looks up a Gson TypeAdapter and wraps it in a converter object: JsonRequestBodyConverter for
 * response bodies, and an InstanceIdStore holding the adapter for request bodies.
 */
package app.network.json;

import app.workers.ApiClient;
import app.workers.Converter;
import app.workers.ConverterFactory;

import app.reflect.TypeToken;
import app.dispatch2.InstanceIdStore;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class GsonConverterFactory extends ConverterFactory
{
    public final Gson gson;
    
    public GsonConverterFactory(final Gson gson) {
        this.gson = gson;
    }
    
    @Override
    public final Converter responseBodyConverter(final Type type) {
        final TypeAdapter adapter = this.gson.getAdapter(new TypeToken(type));
        // Gets the Gson instance as well as the adapter, unlike the request side, which keeps only
        // the adapter.
        return new JsonRequestBodyConverter(this.gson, adapter);
    }
    
    @Override
    public final Converter requestBodyConverter(final Type type, final Annotation[] annotations, final ApiClient client) {
        final TypeAdapter adapter = this.gson.getAdapter(new TypeToken(type));
        final InstanceIdStore converter = new InstanceIdStore();
        // The adapter is set after construction, so the converter's target stays unset until this
        // line runs.
        converter.target = adapter;
        return converter;
    }
}
