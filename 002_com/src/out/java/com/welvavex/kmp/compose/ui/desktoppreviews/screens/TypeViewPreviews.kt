/*
 * Builds sample attribute data for two desktop previews of the JSON attribute views. Each preview
 * makes one row, a mutable map from field key to AttributeUiState holding two strings, an integer
 * and a double. It wraps that row in a one-element list. Preview1 sets that list as the value of a
 * FieldTypeJson attribute passed to TypeViewJsonComposable. Preview2 hands the first row straight
 * to ChildAttributesEditorStateless. Every callback in both previews is an empty lambda.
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

@Preview
@Composable
private fun Preview1() {
    // Each map key equals its entry's field, which lets the listingFields config below name
    // entries by key. Only field3 carries isDisplayField = true.
    val dataMap1: MutableMap<String, AttributeUiState> = mutableMapOf(
        "field1" to AttributeUiState(
            type = FieldType.FieldTypeString,
            field = "field1",
            label = "Field String 1",
            value = "value1",
        ),
        "field2" to AttributeUiState(
            type = FieldType.FieldTypeString,
            field = "field2",
            label = "Field String 2",
            value = "value1",
        ),
        "field3" to AttributeUiState(
            type = FieldType.FieldTypeInteger,
            field = "field3",
            label = "Field Int 3",
            value = 3,
            config = AttributeDefinitionData.Config(
                isDisplayField = true,
            ),
        ),
        "field4" to AttributeUiState(
            type = FieldType.FieldTypeDouble,
            field = "field4",
            label = "Field Double 4",
            value = 4.5,
        ),
    )

    // A FieldTypeJson value is a list of such rows. Here the list holds exactly one row.
    val dataList1: MutableList<MutableMap<String, AttributeUiState>> = mutableListOf(
        dataMap1
    )

    // listingFields names field1, field3 and field4, so field2 sits in the row but is left out of
    // that list. This shows how a partial listing is handled.
    TypeViewJsonComposable(
        attribute = AttributeUiState(
            type = FieldType.FieldTypeJson,
            field = "testJson",
            label = "This is the Label",
            value = dataList1,
            config = AttributeDefinitionData.Config(
                listingFields = listOf("field1", "field3", "field4"),
            ),
        ),
        onEditClicked = {},
        onUpdateMultiAttributes = {},
    )
}


@Preview
@Composable
private fun Preview2() {
    // The same row as in Preview1, built again because each preview function creates its own data.
    val dataMap1: MutableMap<String, AttributeUiState> = mutableMapOf(
        "field1" to AttributeUiState(
            type = FieldType.FieldTypeString,
            field = "field1",
            label = "Field String 1",
            value = "value1",
        ),
        "field2" to AttributeUiState(
            type = FieldType.FieldTypeString,
            field = "field2",
            label = "Field String 2",
            value = "value1",
        ),
        "field3" to AttributeUiState(
            type = FieldType.FieldTypeInteger,
            field = "field3",
            label = "Field Int 3",
            value = 3,
            config = AttributeDefinitionData.Config(
                isDisplayField = true,
            ),
        ),
        "field4" to AttributeUiState(
            type = FieldType.FieldTypeDouble,
            field = "field4",
            label = "Field Double 4",
            value = 4.5,
        ),
    )

    // Wraps the row the same way as in Preview1. This preview only reads the first element back
    // out.
    val dataList1: MutableList<MutableMap<String, AttributeUiState>> = mutableListOf(
        dataMap1
    )

    val attribute = AttributeUiState(
        type = FieldType.FieldTypeJson,
        field = "testJson",
        label = "This is the Label",
        value = dataList1,
        config = AttributeDefinitionData.Config(
            listingFields = listOf("field1", "field3", "field4"),
        ),
    )

    // childAttributes is the single row from dataList1. openEditor starts as true, so the preview
    // shows the editor in its open state.
    ChildAttributesEditorStateless(
        attr = "12309",
        childAttributes = dataList1.first(),
        openEditor = mutableStateOf(true),
        onCloseEditor = {},
        onUpdateChildAttributes = {},
        saveBtnLabel = "Save",
        onRestoreChild = {},
        onSaveChildAttributes = {},
    )
}
