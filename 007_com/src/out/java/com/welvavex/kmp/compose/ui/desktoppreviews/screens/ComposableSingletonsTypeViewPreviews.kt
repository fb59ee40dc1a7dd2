/*
 * Two composable lambdas each build, from scratch, a list holding one mutable map of four sample
 * attributes keyed by field name, then render it. The first hands the whole list as the default of
 * a FieldTypeJson attribute to TypeViewJsonComposable. The second hands only the single map to
 * ChildAttributesEditorStateless. Nothing is remembered, so every run of a lambda builds new maps
 * and new AttributeUiState values. Every callback passed in is empty, so the previews show layout
 * and initial values only.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.ChildAttributesEditorStateless
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.TypeViewJsonComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
object ComposableSingletonsTypeViewPreviews {
    /**
     * The sample row mixes types: field1 and field2 are strings defaulting to value1, field3 is an
     * integer defaulting to 3 with numberOfDecimals set in its config, and field4 is a double
     * defaulting to 4.5. The JSON attribute's jsonEditStructure names field1, field3 and field4 in
     * that order, so field2 exists in the data without being listed.
     */
    internal val `lambda$1710045043`: @Composable () -> Unit =
        {
            val label = "This is the Label"
            val data =
                mutableListOf<MutableMap<String, AttributeUiState>>()
            data.add(
                mutableMapOf(
                    Pair("field1", AttributeUiState(FieldType.FieldTypeString, "field1", "Field String 1", default = "value1")),
                    Pair(
                        "field2",
                        AttributeUiState(
                            FieldType.FieldTypeString,
                            "field2",
                            "Field String 2",
                            default = "value1",
                        ),
                    ),
                    Pair(
                        "field3",
                        AttributeUiState(
                            FieldType.FieldTypeInteger,
                            "field3",
                            "Field Int 3",
                            config =
                                AttributeDefinitionData.Config(
                                    numberOfDecimals = true,
                                ),
                            default = 3,
                        ),
                    ),
                    Pair(
                        "field4",
                        AttributeUiState(
                            FieldType.FieldTypeDouble,
                            "field4",
                            "Field Double 4",
                            default = 4.5,
                        ),
                    ),
                ),
            )
            val jsonFormStateless =
                AttributeUiState(
                    type = FieldType.FieldTypeJson,
                    name = "testJson",
                    label = label,
                    config =
                        AttributeDefinitionData.Config(
                            jsonEditStructure = listOf("field1", "field3", "field4"),
                        ),
                    default = data,
                )
            TypeViewJsonComposable(
                jsonFormStateless,
                saveAssociatedRecordCreationJson = {},
                cancelAssociatedRecordCreationJson = {},
            )
        }

    /**
     * This builds the same four-field row as above, but the editor receives data.first(), which
     * succeeds only because exactly one map was added; an empty list would throw
     * NoSuchElementException. The two bare {} arguments are positional and fill the parameters
     * that follow shouldShowValidationMessage, while the rest are named. Validation messages start
     * visible through mutableStateOf(true), and the record id is the literal 12309.
     */
    internal val `lambda$-1618017459`: @Composable () -> Unit = {
        val label = "This is the Label"
        val data = mutableListOf< MutableMap<String, AttributeUiState>>()
        data.add(
            mutableMapOf(
                "field1" to AttributeUiState(
                    type = FieldType.FieldTypeString,
                    name = "field1",
                    label = "Field String 1",
                    default = "value1"
                ),
                "field2" to AttributeUiState(
                    FieldType.FieldTypeString,
                    name = "field2",
                    label = "Field String 2",
                    default = "value1"
                ),
                "field3" to AttributeUiState(
                    FieldType.FieldTypeInteger,
                    name = "field3",
                    label = "Field Int 3",
                    config = AttributeDefinitionData.Config(
                        numberOfDecimals = true
                    ),
                    default = 3
                ),
                "field4" to AttributeUiState(
                    FieldType.FieldTypeDouble,
                    name = "field4",
                    label = "Field Double 4",
                    default = 4.5,
                )
            )
        )
        val jsonFormStateless = AttributeUiState(
            type = FieldType.FieldTypeJson,
            name = "testJson",
            label = label,
            config = AttributeDefinitionData.Config(
                jsonEditStructure = listOf("field1", "field3", "field4")
            ),
            default = data
        )
        ChildAttributesEditorStateless(
            recordId = "12309",
            data = data.first(),
            shouldShowValidationMessage = mutableStateOf(true),
            {},
            {},
            childAttributeSaveButtonText = "Save",
            saveOnChange = {},
            saveClicked = {}
        )
    }
}
