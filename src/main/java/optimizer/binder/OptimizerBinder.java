/*
 * Binder that only carries the OptimizerService it was built with, so whoever holds this binder
 * can reach that service.
 */
package optimizer.binder;

import android.os.Binder;

import com.pelsavio.optimizer.service.OptimizerService;

public final class OptimizerBinder extends Binder {
    public final OptimizerService service;

    public OptimizerBinder(OptimizerService service) {
        super();
        this.service = service;
    }
}
