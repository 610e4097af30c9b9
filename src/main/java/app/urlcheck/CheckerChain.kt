/*
 * Decides a URL's outcome by consulting exception and block lists, or by running a list of child
 * handlers in order, writing flags and a block type into the shared ReputationDetail. The type
 * picks the mode: 0 checks the exception lists 0 and 1 and the block lists 2 and 3, 1 checks lists
 * 10 and 12, and any other type walks the child list. Every mode reads its URL from info.taskQueue
 * and the match pattern from config.pattern.
 */
package app.urlcheck

import app.dispatch2.InstanceIdStore
import app.log.Logger2
import app.pipeline.CheckConfig
import app.pipeline.StepHandler
import category.CategorySelection
import android.text.TextUtils
import reputation.GzipResponseHandler
import reputation.ReputationDetail

class CheckerChain : StepHandler {
    val type: Int
    /**
     * Holds a List of StepHandler or the InstanceIdStore, depending on the constructor, so each
     * cast in handle must match the type used.
     */
    val checkers: Any

    constructor(checkers: List<StepHandler>) {
        type = 2
        this.checkers = checkers
    }

    constructor(type: Int) {
        this.type = type
        this.checkers = InstanceIdStore.getInstance()
    }

    override fun handle(info: GzipResponseHandler, result: ReputationDetail, config: CheckConfig): Int {
        when (type) {
            0 -> {
                val url = info.taskQueue as String?
                TextUtils.isEmpty(url)

                val exceptionStore = checkers as InstanceIdStore
                val scheme = config.pattern

                if (exceptionStore.matchesAny(1, url, scheme)) {
                    result.pcException = true
                    Logger2.logWarning("PC exception: $url")
                }

                if (exceptionStore.matchesAny(0, url, scheme)) {
                    result.wrsException = true
                    Logger2.logWarning("WRS exception: $url")
                }

                // When both exceptions match, the block lists are skipped and 1 is returned.
                if (result.pcException && result.wrsException) {
                    return 1
                }

                // The parental block list (3) is checked first, and list 2 is consulted only if
                // list 3 did not set a block type.
                if (CategorySelection.isParentalEnabled()
                    && !result.pcException
                    && exceptionStore.matchesAny(3, url, scheme)
                ) {
                    result.blockedType = 3
                    Logger2.logWarning("PC blacklist: $url")
                } else if (CategorySelection.isWebReputationEnabled()
                    && !result.wrsException
                    && exceptionStore.matchesAny(2, url, scheme)
                ) {
                    result.blockedType = 2
                }

                // This mode returns 2 whether or not a block type was set, leaving the caller to
                // inspect result.blockedType.
                return 2
            }

            1 -> {
                val url = info.taskQueue as String?
                if (TextUtils.isEmpty(url)) {
                    return 2
                }

                if (CategorySelection.isWebReputationEnabled()) {
                    val mdmStore = checkers as InstanceIdStore
                    val pattern = config.pattern

                    if (mdmStore.matchesAny(10, url, pattern)) {
                        result.wrsException = true
                        Logger2.logWarning("MDM WRS exception: $url")
                    }

                    if (!result.wrsException
                        && mdmStore.matchesAny(12, url, pattern)
                    ) {
                        result.blockedType = 2
                    }
                }

                // Returns 1 only when list 10 matched, so an empty URL or disabled web reputation
                // gives 2.
                return if (result.wrsException) 1 else 2
            }
        }

        // For any type other than 0 or 1, the children run in order, and each one sees the flags
        // written by the earlier ones.
        val checkerList = checkers as List<StepHandler>
        for (checker in checkerList) {
            // A child returning 1 ends the chain with 2, so later children never run.
            if (checker.handle(info, result, config) == 1) {
                Logger2.logInfo(
                    "In checkUrl, ${checker.javaClass} white list contains the Url: ${info.taskQueue}"
                )
                return 2
            }

            // Only block types 2 and 3 stop the chain here, so a type 0 or 1 set by a child lets
            // the next child run.
            if (result.blockedType == 3 ||
                result.blockedType == 2
            ) {
                Logger2.logInfo(
                    "In checkUrl, ${checker.javaClass} black list contains the Url: ${info.taskQueue}"
                )
                return 1
            }
        }

        // 3 means no child gave a decision.
        return 3
    }
}
