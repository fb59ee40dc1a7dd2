/*
 * Collects attachment names per action type as successes or failures, then totals them across all
 * actions and reports whether any failed.
 */
package com.welvavex.kmp.compose.ui.content.map

/**
 * Represents a synchronization result, categorizing attachment names by action type.
 */
data class GISAttachmentSyncResult(
    val results: MutableMap<GISAttachmentActionType, GISAttachmentResultGroup> = mutableMapOf()
) {
    fun addSuccess(action: GISAttachmentActionType, name: String) {
        // An action seen for the first time starts from a new empty group; the stored group is
        // replaced with a copy rather than changed in place.
        val current = results[action] ?: GISAttachmentResultGroup()
        results[action] = current.copy(success = current.success + name)
    }

    fun addFailure(action: GISAttachmentActionType, name: String) {
        val current = results[action] ?: GISAttachmentResultGroup()
        results[action] = current.copy(failed = current.failed + name)
    }

    /**
     * Recomputed from the map on every read.
     */
    val totalSuccessCount: Int
        get() = results.values.sumOf { it.success.size }

    val totalFailureCount: Int
        get() = results.values.sumOf { it.failed.size }

    val hasFailures: Boolean
        get() = totalFailureCount > 0
}
