/*
 * Holds a stored composable lambda that lays out string-field samples in a white column that
 * scrolls vertically. For each index from 0 to 5 it wraps one field in a box padded 20dp
 * horizontally and 10dp vertically, and builds that field's state from the index. Both callbacks
 * do nothing, so no state is shared or updated.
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

// Scrollable list of six sample string fields; every even one gets a colour.
internal val `lambda-1645815326`: @Composable () -> Unit = {
    Column(
        modifier = Modifier
            .background(Color.White)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        (0..5).toList().forEach { it ->
            Box(modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp)) {
                // Index 3 yields column "column_name_3" and label "Test Label 3". The colour is
                // chosen by parity: indices 0, 2 and 4 get "#fDD000" and 1, 3 and 5 get an empty
                // string. Every field is built with hasFocus and isActive set to true.
                TypeViewStringComposable(
                    AttributeUiState(
                        fieldType = FieldType.FieldTypeString,
                        columnName = "column_name_${it}",
                        labelName = "Test Label $it",
                        hasFocus = true,
                        color = if (it % 2 == 0) "#fDD000" else "",
                        isActive = true,
                        additionalLines = listOf<Nothing>().toPersistentList(),
                        gpsCoordinateText = 50L
                    ),
                    onRequestedFocusClear = { },
                    onStringChanged = { },
                )
            }
        }
    }
}
