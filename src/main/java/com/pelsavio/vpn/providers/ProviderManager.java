package com.pelsavio.vpn.providers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Holds one provider per class and initialises them with the application context. */
public final class ProviderManager {
    /** A data provider the VPN service keeps up to date. */
    public interface Provider {
        void init(Context context);
    }

    private static final ProviderManager instance = new ProviderManager();

    private final List<Provider> providers = new ArrayList<>();

    private ProviderManager() {
    }

    public static ProviderManager getInstance() {
        return instance;
    }

    /** Adds the provider unless one of the same class is already held. */
    public synchronized void addProvider(Provider provider) {
        if (getProvider(provider.getClass()) == null) {
            providers.add(provider);
        }
    }

    public synchronized void init(Context context) {
        for (Provider provider : providers) {
            provider.init(context.getApplicationContext());
        }
    }

    public synchronized List<Provider> getProviders() {
        return new ArrayList<>(providers);
    }

    public synchronized Provider getProvider(Class<?> type) {
        for (Provider provider : providers) {
            if (type.isInstance(provider)) {
                return provider;
            }
        }
        return null;
    }
}
