package app.scan.ui

import landedor.ScanEventCollector
import kotlinx.coroutines.CoroutineScope

/**
 * Returns Nothing because collecting the events ends only by cancellation or an exception.
 */
class SettingsFlowCollector(private val owner: ScanSettingsFragment2) : suspend (CoroutineScope) -> Nothing {
    // Refreshes the state, then collects the view model's events until cancelled.
    override suspend fun invoke(scope: CoroutineScope): Nothing {
        owner.viewModel.refreshState()
        owner.viewModel.state.collect(ScanEventCollector(owner, 2))
    }
}
