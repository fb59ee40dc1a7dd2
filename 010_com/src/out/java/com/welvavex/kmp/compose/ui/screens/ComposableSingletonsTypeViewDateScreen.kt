/*
 * Holds one composable lambda that draws a white, vertically scrollable column of six date-typed
 * fields, each built from sample AttributeUiState values for an index from 2 through 7. The index
 * sets each field's id, label, value and theme color. The field actions and the trailing lambda
 * are empty, so input and events do nothing.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.string.TypeViewStringComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

import kotlinx.collections.immutable.toPersistentList

/**
 * Because the lambda is a val on an object, one instance is created once and shared by every
 * caller.
 */
@Suppress("ktlint:standard:class-naming")
internal object `ComposableSingletons$TypeViewDateScreenKt` {
    // Start of generated static state
    val `lambda$108244862`: @Composable () -> Unit = {
        Column(
            modifier =
                Modifier
                    .background(Color.White)
                    .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            (2..7).toList().forEach {
                // Each index gets its own box, padded 20 dp at the sides and 10 dp above and
                // below. For index 4 the field has id column_name_4, label Type Date Label 4 and
                // value 10/4/2023 10:10 AM.
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                ) {
                    // The theme color follows the index's parity: indices 2, 4 and 6 get the color
                    // string, while 3, 5 and 7 get an empty one. The options list is always empty.
                    TypeViewStringComposable(
                        attributeUiState =
                            AttributeUiState(
                                type = FieldType.FieldTypeDate,
                                id = "column_name_$it",
                                label = "Type Date Label $it",
                                showLabel = true,
                                themeColor = if (it % 2 == 0) "#fDD000" else "",
                                isEditable = true,
                                value = "10/$it/2023 10:10 AM",
                                options = emptyList().toPersistentList(),
                                hintTextColor = 50L,
                            ),
                        fieldActions = {},
                    ) {}
                }
            }
        }
    }
}
