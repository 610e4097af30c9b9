package app.client;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.google.gson.Gson;

public abstract class ClientFactory {
    public static final int DEFAULT_FLAG = 0;
    static {
        OkHttpClient.Builder c = new OkHttpClient.Builder();
        new OkHttpClient(c);
    }

    /**
     * Each call returns a new Retrofit builder with a Gson converter appended and a secondary client
     * built from the given client's builder.
     */
    public static final Retrofit.Builder buildClient(OkHttpClient client) {
        Retrofit.Builder template = new Retrofit.Builder();

        Gson gson = new Gson();
        GsonConverterFactory gsonFactory = GsonConverterFactory.create(gson);
        template.addConverterFactory(gsonFactory);
        OkHttpClient.Builder b = client.newBuilder();
        template.client(new OkHttpClient(b));

        return template;
    }
}
