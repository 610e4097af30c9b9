/*
 * Returns one of four objects held by a ConnectionFeature, picked by the kind fixed at
 * construction: 0 gives its FirebaseApp, 1 its InsightsPreferencesClient, 2 the global
 * PackageInfoClient, and any other value the local one. Each get call reads the container field
 * afresh and casts it, so the result is whatever the container holds at that moment.
 */
package app.injection;

import com.google.firebase.FirebaseApp;

import com.bumptech.glide.e_2;

import feature.ConnectionFeature;
import inject.Provider;
import insights.InsightsPreferencesClient;
import packageinfo.PackageInfoClient;

public final class ComponentProvider implements Provider {
  /**
   * Chooses the branch in get; one ConnectionFeature can back several instances that differ only
   * in this value.
   */
  public final int kind;

  public final ConnectionFeature container;

  public ComponentProvider(ConnectionFeature container, int kind) {
    this.kind = kind;

    this.container = container;
  }

  @Override
  public final Object get() {
    switch (kind) {
      case 0:
        {
          FirebaseApp firebaseHolder = (FirebaseApp) container.firebaseHolder;
          e_2.b(firebaseHolder);
          return firebaseHolder;
        }

      case 1:
        {
          InsightsPreferencesClient insightsPreferencesClient =
              (InsightsPreferencesClient) container.insightsPreferencesClient;
          e_2.b(insightsPreferencesClient);
          return insightsPreferencesClient;
        }

      case 2:
        {
          PackageInfoClient globalPackageInfoClient =
              (PackageInfoClient) container.globalPackageInfoClient;
          e_2.b(globalPackageInfoClient);
          return globalPackageInfoClient;
        }

      // Any kind other than 0, 1 or 2, negatives included, yields the local package info client.
      default:
        {
          PackageInfoClient localPackageInfoClient =
              (PackageInfoClient) container.localPackageInfoClient;
          e_2.b(localPackageInfoClient);
          return localPackageInfoClient;
        }
    }
  }
}
