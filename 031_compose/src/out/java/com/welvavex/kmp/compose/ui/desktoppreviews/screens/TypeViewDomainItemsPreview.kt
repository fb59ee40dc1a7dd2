/*
 * Renders the domain-items type view with made-up data. Forty display items are built, grouped by
 * type id into related-item groups, and passed through an AttributeUiState into
 * TypeViewDomainItemsComposable. Both event callbacks are empty, so the preview shows the layout
 * only and never reacts to input.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.DomainItemAttributeType
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.domainitems.TypeViewDomainItemsComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.RelatedDomainItemDisplayItem
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList

@Preview(showBackground = true)
@Composable
fun TypeViewDomainItemsPreview() {
    // Each index i yields an item whose type id is the string of i, so every id is distinct and
    // groupBy makes forty one-item groups. groupBy keeps keys in first-seen order, so the groups
    // run from index 0 to 39; for example, index 7 becomes group "7" holding "My Type7". Because
    // every title is non-blank, the description fallback below is never used here.
    val relatedDomainItemDisplayItems = List(40) {
        DomainItemListDisplayItem(
            domainItemRecId = it.toLong(),
            description = "",
            domainItemTypeId = it.toString(),
            title = "My Type$it",
            relatedTitles = listOf("My Name$it"),
            attributes = persistentListOf(),
            domainItemTypeName = "",
        )
    }.groupBy { it.domainItemTypeId!! }.map { entry ->
        // Label each group by its first item's title, falling back to the description
        RelatedDomainItemDisplayItem(
            title = entry.value.first().title.ifBlank { entry.value.first().description },
            domainItemAttributeType = DomainItemAttributeType.ASSOCIATED_ASSET,
            attributeDefinition = null,
            relatedItems = entry.value
        )
    }.toPersistentList()

    // The config turns on multi-select while selectedItems starts empty, so no related item shows
    // as chosen when the preview opens.
    TypeViewDomainItemsComposable(
        uiState = AttributeUiState(
            fieldType = FieldType.FieldTypeDomainItems,
            value = "single_select_coded_value",
            label = "",
            isRequired = false,
            isReadOnly = false,
            isHidden = false,
            isError = false,
            id = "1",
            relatedDomainItems = relatedDomainItemDisplayItems,
            selectedItems = persistentListOf(),
            unit = "",
            config = AttributeDefinitionData.Config(
                isMultiSelect = true
            ),
        ),
        onEvent = {},
        onValueChangedEvent = {},
    )
}
