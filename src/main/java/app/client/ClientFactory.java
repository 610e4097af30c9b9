package app.client;

import app.http.HttpClient;
import app.http.HttpClientBuilder;
import app.network.json.GsonConverterFactory;
import app.scan2.MarsRequestHelper;

import com.google.gson.i_2;

import java.util.ArrayList;

public abstract class ClientFactory {
    public static final int DEFAULT_FLAG = 0;
    static {
        HttpClientBuilder c = new HttpClientBuilder();
        new HttpClient(c);
    }

    /**
     * Each call returns a new helper with a Gson converter appended and a secondary client built
     * from the given client's builder.
     */
    public static final MarsRequestHelper buildClient(HttpClient client) {
        MarsRequestHelper template = new MarsRequestHelper();

        i_2 gson = new i_2();
        GsonConverterFactory gsonFactory = new GsonConverterFactory(gson);
        ((ArrayList) template.factories).add(gsonFactory);
        HttpClientBuilder b = client.newBuilder();
        template.secondary = new HttpClient(b);

        return template;
    }
}
