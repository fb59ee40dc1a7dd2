/*
 * Builds a white, vertically scrollable column of six double-input fields, each in a padded Box
 * and driven by its own AttributeUiState. The content sits in a single composable lambda held by
 * an object, so callers render it by invoking lambda1 inside a composition.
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
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.double_.TypeViewDoubleComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

import kotlinx.collections.immutable.toPersistentList

/**
 * Holds the content of the double type view screen as a single composable lambda:
 * a scrollable column of sample double attributes.
 */
@Suppress("TestFunctionName")
internal object ComposableSingletonsTypeViewDoubleScreen {
    /**
     * Invoke this only from a composable context, because it calls remember-based APIs such as
     * rememberScrollState.
     */
    val lambda1 =
        @Composable {
            // The verticalScroll modifier lets the padded rows extend past the viewport, and
            // rememberScrollState keeps the scroll position across recompositions.
            Column(
                modifier =
                    Modifier.background(color = Color.White)
                        .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The range 0..5 is inclusive, so it yields six rows with suffixes 0 through 5.
                for (i in 0..5) {
                    Box(
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // This state is rebuilt on every composition of the Box. Even i (0, 2, 4)
                        // get the non-empty default value and odd i (1, 3, 5) get an empty one, so
                        // both cases appear side by side.
                        val state =
                            AttributeUiState(
                                fieldType = FieldType.FieldTypeDouble,
                                columnName = "column_name_$i",
                                label = "Type Double Label $i",
                                isNumberInput = true,
                                defaultValue = if (i % 2 == 0) "#fDD000" else "",
                                isEnabled = true,
                                uomPrecision = null,
                                picklistOptions = emptyList<String>().toPersistentList(),
                                debounceTimeInMillis = 250L,
                            )
                        // The callbacks are empty, so edits and typing-done events reach no
                        // outside handler.
                        TypeViewDoubleComposable(
                            attributeUiState = state,
                            onValueChanged = {},
                            onValidateTypingDone = {},
                        )
                    }
                }
            }
        }
}
