/*
 * Holds a composable lambda that renders a white, vertically scrollable column of
 * TypeViewDoubleComposable samples built from fixed AttributeUiState values. For each index from 0
 * through 5, a padded Box builds a state named column_name_<index> with a null value, no items,
 * permission granted, permission-impact filtering on and a 250 ms debounce. It then passes that
 * state on with no-op callbacks. The only state kept across recompositions is the remembered
 * scroll position.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.double_.TypeViewDoubleComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeItemUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlinx.collections.immutable.toPersistentList

/**
 * The lambda is a val on a singleton object, so it is created once and reused by every caller.
 * Rows are spaced by 20 dp of horizontal and 10 dp of vertical padding.
 */
@Suppress("ktlint")
object `ComposableSingletons$TypeViewDoubleScreenKt` {
    // Six sample double fields; even rows get the alternate row color
    internal val `lambda$1828630046`: @Composable () -> Unit = {
        Column(modifier = Modifier.background(Color.White)
                .verticalScroll(rememberScrollState()), content = { val items =
                    (0..5).toList(); items.forEach { index -> Box(Modifier.padding(horizontal = 20.dp,
                    vertical = 10.dp), content = { val attributeUiState=AttributeUiState(attributeType = FieldType.FieldTypeDouble,
                    attributeName="column_name_"+index,
                    attributeLabel="Type Double Label "+index,
                    hasPermission=true,
                    alternateRowColor =
                            if(index % 2 == 0) "#fDD000" else "", filterForPermissionImpact = true,
                    attributeValue = null,
                    items = emptyList<AttributeItemUiState>().toPersistentList(),
                    debounceTimeMs = 250L); TypeViewDoubleComposable(state=attributeUiState,
                            onEvent={}, {}) }) } })
    }
}
