/*
 * Singleton component factory whose create call passes the container to the analytics connector
 * registrar's component lambda and returns whatever that lambda builds.
 */
package app.analytics;

import androidx.appcompat.widget.B1_2;

import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar;

import components.ComponentFactory;

public final class AnalyticsRegistrarFactory implements ComponentFactory {
    public static final AnalyticsRegistrarFactory INSTANCE = new AnalyticsRegistrarFactory();
    @Override
    public final Object create(B1_2 container) {
        return AnalyticsConnectorRegistrar._lambda$getComponents$0(container);
    }
}
