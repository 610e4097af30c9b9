package app.client

import app.log.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A request that runs off the main thread: [buildUseCaseObservable] does the work on the IO
 * dispatcher and its result, or the error it throws, is handed to the callbacks on the main thread.
 */
abstract class UseCase<Params, Result> {

    abstract suspend fun buildUseCaseObservable(params: Params): Result?

    @Suppress("UNCHECKED_CAST")
    fun execute(onSuccess: (Result?) -> Any?, onError: (Throwable) -> Any?) {
        scope.launch {
            try {
                val result = withContext(Dispatchers.IO) { buildUseCaseObservable(null as Params) }
                onSuccess(result)
            } catch (e: Throwable) {
                Logger2.error(javaClass.simpleName, "use case failed", e)
                onError(e)
            }
        }
    }

    companion object {
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }
}
