/*
 * Builds a desktop preview of TypeViewDomainItemsComposable from generated sample data. Forty
 * sample list items are grouped by their type id, and each group becomes one related-item entry.
 * The entries are passed as relatedDomainItems of a non-editing, error-free attribute state with
 * no selected items.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.data.repository.domainitem.DomainItemAttributeType
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.domainitems.TypeViewDomainItemsComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.RelatedDomainItemDisplayItem
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList

@Preview
@Composable
fun TypeViewDomainItemsPreview() { // Generate a list of sample values to populate the DomainItemListDisplayItem list
    val dummyList = mutableListOf<DomainItemListDisplayItem>().apply {
        // Values 0 to 39 give each item a distinct domainItemTypeId, so the grouping below yields
        // 40 groups of one item each. For example, i = 3 gives clientId 3, type id "3" and content
        // "My Name3".
        for (i in 0 until 40) {
            add(
                DomainItemListDisplayItem(
                    clientId = i.toLong(),
                    assetUuid = "",
                    domainItemTypeId = i.toString(),
                    contentItems = listOf("My Name${i}"),
                    instructions = "My Type${i}",
                    attributes = persistentListOf(),
                    subtitle = "",
                )
            )
        }
    }.groupBy { it.domainItemTypeId!! }
        .map {
            // Each group's label is its first item's title, or that item's description when the
            // title is blank; content keeps the whole group.
            RelatedDomainItemDisplayItem(
                relatedDomainItemsType = if (it.value.first().title.isBlank()) it.value.first().description else it.value.first().title,
                associatedType = DomainItemAttributeType.ASSOCIATED_ASSET,
                null,
                content = it.value
            )
        }.toPersistentList()

    // The callbacks are empty lambdas, so clicks and actions in the preview have no effect.
    TypeViewDomainItemsComposable(
        attribute = AttributeUiState(
            fieldType = FieldType.FieldTypeDomainItems,
            attributeStringType = "single_select_coded_value",
            value = "",
            isRequired = false,
            isReadOnly = false,
            isEditing = false,
            hasError = false,
            parentValueReference = "1",
            relatedDomainItems = dummyList,
            selectedItems = emptyList<Nothing>().toPersistentList(),
            errorMessage = "",
        ),
        onViewAction = {},
        onCallToAction = {},
    )
}
