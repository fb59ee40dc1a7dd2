/*
 * Events from the sync summary; an item click carries its title.
 */
package com.welvavex.kmp.compose.ui.content.syncsummary

sealed class SyncSummaryEvents {
    class SummaryItemClickEvent(val title: String) : SyncSummaryEvents()
}
