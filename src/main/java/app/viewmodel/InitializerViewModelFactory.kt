/*
 * Builds view models only through the method that takes creation extras; the class-only method
 * always throws. The extras method scans the given initializers for one whose clazz equals the
 * requested class.
 */
package app.viewmodel

import androidx.lifecycle.Q_2
import androidx.lifecycle.U_2
import androidx.lifecycle.X_2

internal class InitializerViewModelFactory(
    private vararg val initializers: DbCursorUtil
) : X_2 {
    override fun a(modelClass: Class<*>): U_2 {
        throw UnsupportedOperationException(
            "Factory.create(String) is unsupported.  This Factory requires " +
                "`CreationExtras` to be passed into `create` method."
        )
    }

    /**
     * With no match, including an empty initializer list, it throws IllegalArgumentException
     * instead of returning null.
     */
    override fun b(modelClass: Class<*>, extras: MutableCreationExtras): U_2 {
        // Every matching initializer creates a new view model; the last one wins.
        var viewModel: U_2? = null
        for (initializer in initializers) {
            if (initializer.clazz == modelClass) {
                viewModel = Q_2()
            }
        }
        if (viewModel != null) return viewModel
        throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
