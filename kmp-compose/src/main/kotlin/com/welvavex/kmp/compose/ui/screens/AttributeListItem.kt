/*
 * List item for one attribute, keyed by the attribute's column name.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

class AttributeListItem(index: Int, val attributeUiState: AttributeUiState) :
    BaseListItem(index, attributeUiState.columnName)
