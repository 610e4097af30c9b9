package app.client;

import okhttp3.OkHttpClient;
import app.network.json.GsonConverterFactory;
import app.scan2.MarsRequestHelper;

import com.google.gson.Gson;

import java.util.ArrayList;

public abstract class ClientFactory {
    public static final int DEFAULT_FLAG = 0;
    static {
        OkHttpClient.Builder c = new OkHttpClient.Builder();
        new OkHttpClient(c);
    }

    /**
     * Each call returns a new helper with a Gson converter appended and a secondary client built
     * from the given client's builder.
     */
    public static final MarsRequestHelper buildClient(OkHttpClient client) {
        MarsRequestHelper template = new MarsRequestHelper();

        Gson gson = new Gson();
        GsonConverterFactory gsonFactory = new GsonConverterFactory(gson);
        ((ArrayList) template.factories).add(gsonFactory);
        OkHttpClient.Builder b = client.newBuilder();
        template.secondary = new OkHttpClient(b);

        return template;
    }
}
