/*
 * Builds an Exchange for a new scan and runs its ScanJob on the shared ScanAgent instance. The
 * Exchange starts with the agent's started flag, two empty lists and two lazily created members.
 * It then counts the init latch down once, or twice when the agent's total is zero.
 */
package app.callbacks

import app.scan.DispatchFunction
import app.scan.Exchange
import app.scan.ExternalMountFinder
import kotlinx.coroutines.CoroutineScope

class AgentStartAction : suspend (CoroutineScope) -> Unit {
    val agent: ScanAgent

    override suspend fun invoke(scope: CoroutineScope) {
        val paused = agent.started
        val type = Exchange()
        type.hasFailure = paused
        type.call = ArrayList<Any?>()
        type.listener = ArrayList<Any?>()
        type.codec = lazy(ExternalMountFinder())
        type.sessionData = lazy(DispatchFunction(type, 0))
        ((type.sessionData as Lazy<*>).value as app.scan.ScanJob).scan(ScanAgent.agent)
        com.bumptech.glide.c_2.k()
        ScanAgent.initLatch!!.countDown()
        // With zero items, the second count-down stands in for the one updateProgress gives when
        // completed reaches total.
        if (agent.total == 0) {
            ScanAgent.initLatch!!.countDown()
        }
    }

    constructor(agent: ScanAgent) {
        this.agent = agent
    }
}
