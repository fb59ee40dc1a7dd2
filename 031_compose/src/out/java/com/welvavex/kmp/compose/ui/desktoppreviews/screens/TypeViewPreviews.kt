/*
 * Builds fixed sample attribute data and renders two JSON-typed attribute editors in the desktop
 * preview pane. Each preview builds one row: a map from field name to AttributeUiState that covers
 * the string, integer and double field types, with field3 marked required. TypeViewJsonPreview
 * wraps that row list in a FieldTypeJson state whose config lists dependent attributes.
 * ChildAttributesEditorPreview passes the row itself to the stateless editor. Every callback
 * handed to the editors is an empty lambda, so the previews only display.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.ChildAttributesEditorStateless
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.TypeViewJsonComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

@Composable
@Preview
fun TypeViewJsonPreview() {

     // Holds a single row. Each map key equals the name inside its AttributeUiState, and each
     // value's Kotlin type fits its FieldType: 3 for the integer field and 4.5 for the double
     // field.
     val jsonValue = mutableListOf<Map<String, AttributeUiState>>().apply {
        add(
            mutableMapOf(
                "field1" to AttributeUiState(
                    type = FieldType.FieldTypeString,
                    name = "field1",
                    value = "value1",
                    label = "Field String 1",
                ),
                "field2" to AttributeUiState(
                    type = FieldType.FieldTypeString,
                    name = "field2",
                    label = "Field String 2",
                    value = "value1",
                ),
                "field3" to AttributeUiState(
                    type = FieldType.FieldTypeInteger,
                    name = "field3",
                    label = "Field Int 3",
                    value = 3,
                    config = AttributeDefinitionData.Config(required = true),
                ),
                "field4" to AttributeUiState(
                    type = FieldType.FieldTypeDouble,
                    name = "field4",
                    label = "Field Double 4",
                    value = 4.5,
                ),
            )
        )
    }
    // Leaves out field2, so three of the row's four fields are listed as dependent attributes.
    val dependentFields = listOf(
        "field1",
        "field3",
        "field4"
    )
    // The outer JSON attribute carries the row list as its value; the dependent-field names go in
    // through its config.
    val state =
        AttributeUiState(type = FieldType.FieldTypeJson, name = "testJson", label = "This is the Label",
            value = jsonValue,
            config = AttributeDefinitionData.Config(dependentAttributes = dependentFields))
    // Both callbacks are empty, so edits made in the preview change nothing.
    TypeViewJsonComposable(state, {}, {})
}

@Composable
@Preview
fun ChildAttributesEditorPreview() {
    // Repeats the row from TypeViewJsonPreview. Changing one copy does not change the other.
    val jsonValue = mutableListOf<Map<String, AttributeUiState>>().apply {
        add(
            mutableMapOf(
                "field1" to AttributeUiState(
                    type = FieldType.FieldTypeString,
                    name = "field1",
                    value = "value1",
                    label = "Field String 1",
                ),
                "field2" to AttributeUiState(
                    type = FieldType.FieldTypeString,
                    name = "field2",
                    label = "Field String 2",
                    value = "value1",
                ),
                "field3" to AttributeUiState(
                    type = FieldType.FieldTypeInteger,
                    name = "field3",
                    label = "Field Int 3",
                    value = 3,
                    config = AttributeDefinitionData.Config(required = true),
                ),
                "field4" to AttributeUiState(
                    type = FieldType.FieldTypeDouble,
                    name = "field4",
                    label = "Field Double 4",
                    value = 4.5,
                ),
            )
        )
    }
    val dependentFields = listOf(
        "field1",
        "field3",
        "field4"
    )
    val uiState =
        AttributeUiState(type = FieldType.FieldTypeJson, name = "testJson", label = "This is the Label",
            value = jsonValue,
            config = AttributeDefinitionData.Config(dependentAttributes = dependentFields))


    // The arguments are positional. It takes a fixed string, then jsonValue.first(), which is the
    // only row (first() would throw if the list were empty). Next comes a mutable state that
    // starts as true, then empty lambdas and the "Save" label.
    ChildAttributesEditorStateless(
        "12309",
        jsonValue.first(),
        mutableStateOf(true),
        {},
        {},
        "Save",
        {},
        {}
    )
}
