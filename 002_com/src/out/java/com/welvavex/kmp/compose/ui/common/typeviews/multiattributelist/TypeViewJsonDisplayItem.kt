package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.runtime.Immutable

import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * The default value is one empty map, not an empty list, so a new item starts with a single row
 * holding no attributes.
 */
@Immutable
data class TypeViewJsonDisplayItem (
    val value: List<Map<String, AttributeUiState>> = listOf(emptyMap()),
    val mandatory: Boolean = false,
    override val isReadOnlyView: Boolean = false,
    override val label: String = "",
    override val instructions: String? = null,
    override val showFillButton: Boolean = false,
    override val showError: Boolean = false,
    override val errorText: String = "",
    override val canAddAttachments: Boolean = false,
    override val attributeColumnName: String = ""
) : BaseTypeDisplayItem()
