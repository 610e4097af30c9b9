/*
 * Returns one of three singletons fetched through their getInstance methods, chosen by kind: 0
 * gives PerfConfig, 1 gives RemoteConfigManager, and any other value gives SessionManager. The
 * container passed to the constructor is not kept.
 */
package app.injection;

import com.bumptech.glide.e_2;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import config.PerfConfig;
import feature.ConnectionFeature;
import inject.Provider;

public final class FirebaseServiceProvider implements Provider {
  public final int kind;

  public FirebaseServiceProvider(ConnectionFeature container, int kind) {
    this.kind = kind;
  }

  @Override
  public final Object get() {
    switch (kind) {
      case 0:
        {
          PerfConfig perfConfig = PerfConfig.getInstance();
          e_2.b(perfConfig);
          return perfConfig;
        }

      case 1:
        {
          RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
          e_2.b(remoteConfigManager);
          return remoteConfigManager;
        }

      // Every kind other than 0 and 1 ends here.
      default:
        {
          SessionManager sessionManager = SessionManager.getInstance();
          e_2.b(sessionManager);
          return sessionManager;
        }
    }
  }
}
