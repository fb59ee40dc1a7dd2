/*
 * Renders a white, vertically scrollable column of six sample date attributes, indexed 2 through
 * 7. Each is wrapped in a padded box and drawn by the string text-input view. The index fills each
 * attribute's name, label and default date.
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

object `ComposableSingletons$TypeViewDateScreenKt` {
    /**
     * Held as a property, so the same lambda instance is reused each time it is referenced rather
     * than rebuilt.
     */
    internal val `lambda-1`: @Composable () -> Unit =
        @Composable {
            // rememberScrollState keeps the scroll position across recompositions of this lambda.
            Column(
                modifier =
                    Modifier
                        .background(Color.White)
                        .verticalScroll(
                            rememberScrollState(),
                        ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Sample date attributes; even rows carry a highlight color.
                for (i in 2..7) {
                    Box(modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp), contentAlignment = Alignment.TopStart) {
                        // The index fills the second slash-separated field, so i = 3 yields
                        // "10/3/2023 10:10 AM".
                        val defaultValue = "10/$i/2023 10:10 AM"
                        // For i = 4 the color is "#fDD000", while i = 5 gets an empty string. The
                        // value set is always empty.
                        val currentValue =
                            AttributeUiState(
                                type = FieldType.FieldTypeDate,
                                attributeName = "column_name_$i",
                                attributeDescription = "Type Date Label $i",
                                isVisible = true,
                                color = if (i % 2 == 0) "#fDD000" else "",
                                isEnabledForEdit = true,
                                defaultValue = defaultValue,
                                valueSet = emptyList<Nothing>().toPersistentList(),
                                expTimeStamp = 50L,
                            )
                        // Both callbacks are empty lambdas, so nothing the view passes to them
                        // takes effect here.
                        TypeViewStringComposable(currentValue, {}, {})
                    }
                }
            }
        }
}
