/*
 * Summary total plus per-domain rows; defaults describe an empty summary.
 */
package com.welvavex.kmp.compose.ui.content.syncsummary

data class SyncSummaryData(
    val newDomainItemsTotalCount: Int = 0,
    val syncSummaryDataItems: List<SyncSummaryDataItem> = listOf()
)
