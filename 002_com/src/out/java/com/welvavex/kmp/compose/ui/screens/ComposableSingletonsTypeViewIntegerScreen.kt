/*
 * A private composable lambda lays out six integer type views in a white, vertically scrollable
 * column, each padded inside a Box aligned to the top start. The loop index i, from 0 through 5,
 * feeds each row's field name, label and border color. No state is remembered and both listeners
 * are empty, so every row keeps the fixed values built here.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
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
import kotlinx.collections.immutable.persistentListOf

/**
 * Sample list of integer type views; every even row gets a highlighted border.
 */
private val typeViewIntegerLambda1:
    @Composable
    () -> Unit = {
        Column(modifier = Modifier.background(Color.White)
            .verticalScroll(rememberScrollState())) {
            (0..5).toList().forEach { i ->
                Box(
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The border color is picked by parity: rows 0, 2 and 4 get the hex string,
                    // while rows 1, 3 and 5 get an empty string, so three of the six rows differ.
                    // Every row shares a null geometryValue, an empty multiValues list,
                    // maximumValueValidation of 250 and the same message.
                    TypeViewIntegerComposable(
                        attributeUiState = AttributeUiState(
                            fieldType = FieldType.FieldTypeInteger,
                            fieldName = "column_name_$i",
                            attributeAlias = "Test Label $i",
                            isRequired = true,
                            geometryValue = null,
                            multiValues = persistentListOf(),
                            boxBorderColor = if ((i%2 == 0)) "#fDD000" else "",
                            isDecimalBigDecimalIntegerValid = true,
                            maximumValueValidation = 250,
                            message = "Please enter a valid value"
                        ),
                        clickListener = {

                        },
                        valueChangedListener = {

                        }
                    )
                }
            }
        }
    }
