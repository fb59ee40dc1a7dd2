/*
 * Builds six sample attribute states, indexed 0 through 5, and passes each one to
 * TypeViewCountTotalComposable inside a padded box within a white column. The index feeds every
 * varying field, so one screen shows labels, titles, tag colours and the error case next to each
 * other. No state is kept: each state value is rebuilt whenever the lambda recomposes, and nothing
 * written back is stored.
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

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.attributedefinition.attributeType.CountTotalValueModel
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.countTotal.TypeViewCountTotalComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

import kotlinx.collections.immutable.toPersistentList

// Scrollable sample list of count/total type views built from test states.
internal val typeViewCountTotalScreenContent: @Composable () -> Unit =
    {
        Column(
                modifier = Modifier.background(color = Color.White).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                (0..5).toList().forEach {
                    // The range 0..5 is inclusive, so six boxes are emitted, and the loop variable
                    // it is reused below for every per-entry string.
                    Box(
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Even indices (0, 2 and 4) get the tag colour "#FDD0DD" and odd indices
                        // get an empty string. Count 20.0, total 40.7236, the tag height of 250
                        // and the empty pinned list are the same for all six, so only the text and
                        // tag fields differ.
                        val testUiState =
                            AttributeUiState(
                                fieldType = FieldType.FieldTypeCountAndTotal,
                                attributeName = "column_name_$it",
                                displayLabel = "Type Count Total Label ${it}",
                                isRequiredField = true,
                                validationTagColor = (if (it.mod(2) == 0) "#FDD0DD" else ""),
                                isValidationIconVisible = true,
                                countTotalValue =
                                    CountTotalValueModel(
                                        count = 20.0,
                                        total = 40.7236
                                    ),
                                pinnedAttributes = emptyList<Nothing>().toPersistentList(),
                                validationTagHeight = 250L,
                                errorTagMessage =
                                    if (it == 3) {
                                        "Count can not exceed the total"
                                    } else {
                                        // Only index 3 gets an error message and the other five
                                        // pass null, so exactly one of the six states has its
                                        // error field set.
                                        null
                                    },
                                config =
                                    AttributeDefinitionData.Config(
                                        countTitle = "Count Title $it",
                                        totalTitle = "Total Title $it"
                                    )
                            )
                        // Both callbacks ignore their argument, so any event or edited value from
                        // these sample views is dropped and the state built above never changes.
                        TypeViewCountTotalComposable(
                            uiState = testUiState,
                            onEvent = {},
                            onValueChanged = {}
                        )
                    }
                }
            }
    }
