/*
 * One summary row, with blank strings and zero counts by default.
 */
package com.welvavex.kmp.compose.ui.content.syncsummary

data class SyncSummaryDataItem(
    val domainItemTitle: String = "",
    val priority: String = "",
    val priorityCount: Int = 0,
    val domainItemCount: Int = 0
)
