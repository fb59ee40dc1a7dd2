package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * The type id of the record whose form is shown; the record screen provides it, the list type
 * views read it to load their child attribute definitions. Outside a record it is empty.
 */
val DomainItemTypeId: ProvidableCompositionLocal<String> = compositionLocalOf { "" }

/**
 * The attributes of the record that holds a list field, keyed by column name, so the child row
 * editors can run their filters against the parent's values. Outside a record it is empty.
 */
val parentAttributes: ProvidableCompositionLocal<Map<String, AttributeUiState>> = compositionLocalOf { emptyMap() }
