/*
 * Looks up the ServiceLocator component registered on a given FirebaseApp; the static method holds
 * the class lock during each lookup.
 */
package service.locator;

import com.google.firebase.FirebaseApp;

public abstract class ServiceLocator {
    public static synchronized ServiceLocator getInstance(FirebaseApp firebaseHolder) {
        return (ServiceLocator) firebaseHolder.get(ServiceLocator.class);
    }
}
