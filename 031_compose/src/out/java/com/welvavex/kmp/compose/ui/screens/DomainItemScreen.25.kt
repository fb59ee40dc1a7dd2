/*
 * Supplies two pieces for the domain item attributes screen: a placeholder list shown while
 * attributes load, and a fixed sample AttributesUiState. AttributesLoading lays out a padded lazy
 * column and leaves it to attributesLoadingContent to add the placeholder items. CreateTestUiState
 * builds three pages whose fieldNames are the keys of the attributesUiElements map, together with
 * three display groups. The two functions share no state, and nothing needs to be called in any
 * order.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState

// Shimmer placeholder list shown while the attributes load
@Composable
fun AttributesLoading() {
    // The test tag is how UI tests find this list. The padding is 8 dp on the start, top and end
    // sides but 82 dp at the bottom, so there is extra empty space after the last placeholder.
    // spacedBy puts 8 dp between each pair of items that attributesLoadingContent adds.
    LazyColumn(
        modifier = Modifier
            .kmpTestTag("domainItemListShimmerVerticalGridTag")
            .background(ModusTheme.colors.background),
        contentPadding = PaddingValues(
            start = 8.dp,
            top = 8.dp,
            end = 8.dp,
            bottom = 82.dp
        ),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Inside the LazyColumn block, this refers to its LazyListScope. Passing it explicitly
        // lets attributesLoadingContent add its items straight into this column.
        attributesLoadingContent(this)
    }
}

/**
 * Each name in a page's fieldNames is a key into attributesUiElements, and all of them appear
 * there: 6 + 3 + 3 = 12 names and 12 map entries. The map key, such as "Field1.1", differs from
 * the fieldName property inside the entry, such as "FieldName1.1", so a lookup must use the key.
 * The entries cover different cases: Field1.2 has a null value and is read-only, Field1.4 is
 * required and dangerous, Field1.5 is multi-line with 3 lines, and Field1.6 sets lines = 4 but
 * keeps the default isSingleLine. Every entry is a string field with maxLength 50. Display groups
 * "1" and "2" share ids with the first two pages, while the third group's id "X" matches no
 * pageId. The pages' fieldNames and attributesUiElements are built as mutable collections.
 */
fun CreateTestUiState() =
    AttributesUiState(
        pages = listOf(
            CustomFieldPage(
                pageId = "1",
                pageCaption = "The First",
                fieldNames = mutableListOf(
                    "Field1.1",
                    "Field1.2",
                    "Field1.3",
                    "Field1.4",
                    "Field1.5",
                    "Field1.6"
                )
            ),
            CustomFieldPage(
                pageId = "2",
                pageCaption = "The Second",
                fieldNames = mutableListOf(
                    "Field2.1",
                    "Field2.2",
                    "Field2.3"
                )
            ),
            CustomFieldPage(
                pageId = "3",
                pageCaption = "The Last",
                fieldNames = mutableListOf(
                    "Field3.1",
                    "Field3.2",
                    "Field3.3"
                )
            )
        ),
        displayUiGroups = listOf(
            DisplayGroupsDisplayItem(label = "Page 1", isEnabled = true, displayGroupId = "1"),
            DisplayGroupsDisplayItem(label = "Page 2", isEnabled = true, displayGroupId = "2"),
            DisplayGroupsDisplayItem(label = "Page X", isEnabled = true, displayGroupId = "X")
        ),
        attributesUiElements = mutableMapOf(

            "Field1.1" to AttributeUiState(
                inputType = FieldType.FieldTypeString,
                fieldName = "FieldName1.1",
                label = "Label 1.1",
                value = "Value1.1",
                maxLength = 50L
            ),
            "Field1.2" to AttributeUiState(
                inputType = FieldType.FieldTypeString,
                fieldName = "FieldName1.2",
                label = "Label 1.2",
                value = null,
                isValueReadOnly = true,
                maxLength = 50L
            ),
            "Field1.3" to AttributeUiState(
                inputType = FieldType.FieldTypeString,
                fieldName = "FieldName1.3",
                label = "Label 1.3",
                value = "Value1.3",
                maxLength = 50L
            ),
            "Field1.4" to AttributeUiState(
                inputType = FieldType.FieldTypeString,
                fieldName = "FieldName1.4",
                label = "Label 1.4",
                value = "Value1.4",
                isRequired = true,
                isDangerous = true,
                maxLength = 50L
            ),
            "Field1.5" to AttributeUiState(
                inputType = FieldType.FieldTypeString,
                fieldName = "FieldName1.5",
                label = "Label 1.5",
                isSingleLine = false,
                value = "Value1.5",
                lines = 3,
                maxLength = 50L
            ),
            "Field1.6" to AttributeUiState(
                inputType = FieldType.FieldTypeString,
                fieldName = "FieldName1.6",
                label = "Label 1.6",
                value = "Value1.6",
                lines = 4,
                maxLength = 50L
            ),
            "Field2.1" to AttributeUiState(
                inputType = FieldType.FieldTypeString,
                fieldName = "FieldName2.1",
                label = "Label 2.1",
                value = "Value2.1",
                maxLength = 50L
            ),
            "Field2.2" to AttributeUiState(
                inputType = FieldType.FieldTypeString,
                fieldName = "FieldName2.2",
                label = "Label 2.2",
                value = "Value2.2",
                maxLength = 50L
            ),
            "Field2.3" to AttributeUiState(
                inputType = FieldType.FieldTypeString,
                fieldName = "FieldName2.3",
                label = "Label 2.3",
                value = "Value2.3",
                maxLength = 50L
            ),
            "Field3.1" to AttributeUiState(
                inputType = FieldType.FieldTypeString,
                fieldName = "FieldName3.1",
                label = "Label 3.1",
                value = "Value3.1",
                maxLength = 50L
            ),
            "Field3.2" to AttributeUiState(
                inputType = FieldType.FieldTypeString,
                fieldName = "FieldName3.2",
                label = "Label 3.2",
                value = "Value3.2",
                maxLength = 50L
            ),
            "Field3.3" to AttributeUiState(
                inputType = FieldType.FieldTypeString,
                fieldName = "FieldName3.3",
                label = "Label 3.3",
                value = "Value3.3",
                maxLength = 50L
            )
        ),
        domainItemTitle = "A Title"
    )
