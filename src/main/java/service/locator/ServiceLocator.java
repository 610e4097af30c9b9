package service.locator;

import common.FirebaseHolder;

public abstract class ServiceLocator {
    /**
     * Returns whatever the holder keeps under this class key; lookups are serialized on the class
     * lock.
     */
    public static synchronized ServiceLocator getInstance(FirebaseHolder firebaseHolder) {
        return (ServiceLocator) firebaseHolder.get(ServiceLocator.class);
    }
}
