/*
 * Desktop previews that feed hand-built sample attribute data into the JSON type view and the
 * child-attributes editor, so both render without live data. Each preview builds a list holding
 * one map from attribute name to AttributeUiState, covering string, integer and double fields. The
 * JSON preview nests that list as the value of a FieldTypeJson attribute. The editor preview hands
 * the list's first map straight to the stateless editor. Every callback is an empty lambda, so
 * interactions in a preview change nothing.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.ChildAttributesEditorStateless
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.TypeViewJsonComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

@Preview
@Composable
fun TypeViewJsonPreview() {
    // The value of a FieldTypeJson attribute is a list of maps, each keyed by child attribute
    // name; one map is enough to show the layout.
    val attrListUiStateData = mutableListOf<Map<String, AttributeUiState>>()
    // Each key matches its entry's attributeName, and each value keeps its own Kotlin type: String
    // for field1 and field2, Int 3 for field3, Double 4.5 for field4. Only field3 is marked
    // required, through its definition config.
    val map1 = mutableMapOf(
        "field1" to AttributeUiState(
            fieldType = FieldType.FieldTypeString,
            attributeName = "field1",
            attributeValue = "value1",
            attributeLabel = "Field String 1"
        ),
        "field2" to AttributeUiState(
            fieldType = FieldType.FieldTypeString,
            attributeName = "field2",
            attributeValue = "value1",
            attributeLabel = "Field String 2"
        ),
        "field3" to AttributeUiState(
            fieldType = FieldType.FieldTypeInteger,
            attributeName = "field3",
            attributeValue = 3,
            attributeLabel = "Field Int 3",
            attributeDefData = AttributeDefinitionData.Config(isRequired = true)
        ),
        "field4" to AttributeUiState(
            fieldType = FieldType.FieldTypeDouble,
            attributeName = "field4",
            attributeValue = 4.5,
            attributeLabel = "Field Double 4"
        )
    )
    attrListUiStateData.add(map1)
    // childAttributes names field1, field3 and field4 but not field2, so the map holds one entry
    // that the config does not list. The two trailing positional lambdas are no-op callbacks.
    TypeViewJsonComposable(
        state = AttributeUiState(
            fieldType = FieldType.FieldTypeJson,
            attributeName = "testJson",
            attributeValue = attrListUiStateData,
            attributeLabel = "This is the Label",
            attributeDefData = AttributeDefinitionData.Config(childAttributes = listOf("field1", "field3", "field4"))
        ),
        {

        },
        {

        }
    )
}

@Preview
@Composable
fun ChildAttributesEditorPreview() {
    val attrListUiStateData = mutableListOf<Map<String, AttributeUiState>>()
    // This is the same four-entry sample as in the JSON preview, rebuilt here because each preview
    // builds its own local data.
    val map1 = mutableMapOf(
        "field1" to AttributeUiState(
            fieldType = FieldType.FieldTypeString,
            attributeName = "field1",
            attributeValue = "value1",
            attributeLabel = "Field String 1"
        ),
        "field2" to AttributeUiState(
            fieldType = FieldType.FieldTypeString,
            attributeName = "field2",
            attributeValue = "value1",
            attributeLabel = "Field String 2"
        ),
        "field3" to AttributeUiState(
            fieldType = FieldType.FieldTypeInteger,
            attributeName = "field3",
            attributeValue = 3,
            attributeLabel = "Field Int 3",
            attributeDefData = AttributeDefinitionData.Config(isRequired = true)
        ),
        "field4" to AttributeUiState(
            fieldType = FieldType.FieldTypeDouble,
            attributeName = "field4",
            attributeValue = 4.5,
            attributeLabel = "Field Double 4"
        )
    )
    attrListUiStateData.add(map1)

    AttributeUiState(
        fieldType = FieldType.FieldTypeJson,
        attributeName = "testJson",
        attributeValue = attrListUiStateData,
        attributeLabel = "This is the Label",
        attributeDefData = AttributeDefinitionData.Config(childAttributes = listOf("field1", "field3", "field4"))
    )

    // first() returns the single map added above and would throw NoSuchElementException if the
    // list were empty. itemIdentifier is a fixed sample id, and all four callbacks are empty, so
    // Save and Cancel do nothing here.
    ChildAttributesEditorStateless(
        itemIdentifier = "12309",
        selectedChildAttributes = attrListUiStateData.first(),
        shouldEnableAction = mutableStateOf(true),
        onSaveEvent = {

        },
        onSaveEventLambda = {

        },
        saveButtonText = "Save",
        onSaveClick = {

        },
        onCancelClick = {

        },
    )
}

@Preview
@Composable
private fun ChildAttributeEditorPreview() {
    ModusTheme(false) {

    }
}
