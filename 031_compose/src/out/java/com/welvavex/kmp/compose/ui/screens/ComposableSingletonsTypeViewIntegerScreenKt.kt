/*
 * Renders a white, vertically scrollable column of six integer input fields built by
 * TypeViewIntegerComposable. Each field's AttributeUiState starts with a null value, an empty
 * persistent list of selected values, a 250 ms debounce and a fixed error message. Both callbacks
 * passed to every field are empty, so events and value changes have no effect here.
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
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.integer.TypeViewIntegerComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlinx.collections.immutable.toPersistentList

object `ComposableSingletons$TypeViewIntegerScreenKt` {

    /**
     * rememberScrollState keeps the scroll position across recompositions, and verticalScroll lets
     * the column grow taller than its container.
     */
    internal val `lambda$1913051234`: @Composable () -> Unit =
        {
            val scrollState = rememberScrollState()

            Column(
                modifier = Modifier
                    .background(Color.White)
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The range 0..5 is inclusive, so i takes six values and each field gets its own
                // key and label, for example column_name_3 and Test Label 3.
                for (i in 0..5) {
                    // Each field sits in a Box with 20 dp of horizontal and 10 dp of vertical
                    // padding, aligned to its top start.
                    Box(
                        modifier = Modifier.padding(
                            horizontal = 20.dp,
                            vertical = 10.dp
                        ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The label background string alternates by index: fields 0, 2 and 4 get
                        // #fDD000 and fields 1, 3 and 5 get an empty string.
                        TypeViewIntegerComposable(
                            AttributeUiState(
                                attributeType = FieldType.FieldTypeInteger,
                                attributeKey = "column_name_$i",
                                attributeLabel = "Test Label $i",
                                editEnabled = true,
                                typeViewLabelBgColor = if (i % 2 == 0) "#fDD000" else "",
                                requiresKeyboardInput = true,
                                value = null,
                                selectedValues = emptyList<String>().toPersistentList(),
                                debounceTime = 250L,
                                formattedErrorMessage = "Please enter a valid value",
                            ),
                            {

                            },
                            {

                            },
                        )
                    }
                }
            }
        }
}
