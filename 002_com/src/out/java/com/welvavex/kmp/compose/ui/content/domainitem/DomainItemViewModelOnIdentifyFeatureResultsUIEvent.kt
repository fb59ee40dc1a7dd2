package com.welvavex.kmp.compose.ui.content.domainitem

/**
 * No-op coroutine body; performs no work.
 */
internal class DomainItemViewModelOnIdentifyFeatureResultsUIEvent {
    /**
     * Returns immediately with no side effects and no suspension.
     */
    suspend operator fun invoke() {}
}
