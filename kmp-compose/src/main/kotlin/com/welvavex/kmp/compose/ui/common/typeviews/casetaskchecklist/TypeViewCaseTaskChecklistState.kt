/*
 * Holds the checklist's display values: zero counts, an empty column name and null editor
 * attributes unless set.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

data class TypeViewCaseTaskChecklistState constructor(
    val completedCount: Int = 0,
    val completedPercentage: Float = 0f,
    val columnName: String = "",
    val count: Int = 0,
    val editorAttributes: Map<String,  Map<String, AttributeUiState>>? = null,
)
