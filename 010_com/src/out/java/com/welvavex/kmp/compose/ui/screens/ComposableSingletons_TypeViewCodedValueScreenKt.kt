/*
 * Holds two fixed composable lambdas that together show a scrollable list of sample coded-value
 * fields. The second lambda remembers a scroll state and passes it, with the first lambda as
 * content, to Scrollable. The first lambda draws a white column of six padded boxes. Each box
 * hands a TypeViewCodedValueComposable a newly built AttributeUiState with the same six drop-down
 * options and callbacks that do nothing.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.codedvalues.TypeViewCodedValueComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiStateDropDownOption
import com.welvavex.kmp.compose.ui.content.module.ui.Scrollable

import kotlinx.collections.immutable.persistentListOf

@Suppress("ktlint:standard:property-naming")
internal object `ComposableSingletons$TypeViewCodedValueScreenKt` {
    /**
     * Built once when the object initializes, so every use of this property shares the same lambda
     * instance under the fixed integer key.
     */
    internal val `lambda$-2129987660`: @Composable () -> Unit =
        composableLambdaInstance(
            -2129987660,
            false,
        ) @Composable {
            Column(
                modifier = Modifier.background(color = Color.White),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                (0..5).toList().forEach {
                    Box(
                        modifier =
                            Modifier.padding(
                                horizontal = 20.dp,
                                vertical = 10.dp,
                            ),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // A new state is built on each composition of the row. Every row gets
                        // options coded 1 to 6, values set to the string "4", an empty
                        // selectedValues list, editable true and a maxLength of 50.
                        val attributeUiState =
                            AttributeUiState(
                                fieldType = FieldType.CODED_VALUE,
                                columnName = "column_name_$it",
                                columnLabel = "Type View Coded Value Label $it",
                                editable = true,
                                domainDropDownOptions =
                                    persistentListOf(
                                        AttributeUiStateDropDownOption(
                                            codedValue = 1,
                                            label = "Value 1",
                                        ),
                                        AttributeUiStateDropDownOption(
                                            codedValue = 2,
                                            label = "Value 2",
                                        ),
                                        AttributeUiStateDropDownOption(
                                            codedValue = 3,
                                            label = "Value 3",
                                        ),
                                        AttributeUiStateDropDownOption(
                                            codedValue = 4,
                                            label = "Value 4",
                                        ),
                                        AttributeUiStateDropDownOption(
                                            codedValue = 5,
                                            label = "Value 5",
                                        ),
                                        AttributeUiStateDropDownOption(
                                            codedValue = 6,
                                            label = "Value 6",
                                        ),
                                    ),
                                values = "4",
                                selectedValues = persistentListOf(),
                                maxLength = 50L,
                            )
                        // Both onEdit and the trailing lambda ignore their calls, and the state is
                        // rebuilt on each composition, so edits made in the field never reach
                        // stored data.
                        TypeViewCodedValueComposable(
                            typeViewData = attributeUiState,
                            onEdit = { },
                        ) {
                            // no-op
                        }
                    }
                }
            }
        } as @Composable () -> Unit

    internal val `lambda$522885374`: @Composable () -> Unit =
        composableLambdaInstance(
            522885374,
            false,
        ) @Composable {
            // rememberScrollState keeps the scroll position across recompositions of this lambda,
            // and it must be called inside composition.
            val scrollState = rememberScrollState()
            // The whole column from the other property becomes the content of Scrollable, so all
            // six rows scroll together with this scroll state.
            Scrollable(
                scrollState = scrollState,
                content = `ComposableSingletons$TypeViewCodedValueScreenKt`.`lambda$-2129987660`,
            )
        } as @Composable () -> Unit
}
