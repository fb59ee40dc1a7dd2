/*
 * Renders the domain-items type view with fixed sample data for a desktop preview. Forty list
 * items are built, grouped by domain item type into related-item panels, and passed inside an
 * AttributeUiState to TypeViewDomainItemsComposable, whose event and value callbacks do nothing.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.runtime.Composable
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.DomainItemAttributeType
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.domainitems.TypeViewDomainItemsComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.RelatedDomainItemDisplayItem
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList

/**
 * Takes no parameters and holds no remembered state, so each composition rebuilds the same sample
 * list.
 */
@Composable
fun TypeViewDomainItemsPreview() {
        // Item i gets id i, assetId "i", name "My Name i" and type "My Type i". Every item has an
        // empty title and domainItemTypeId, so the grouping below yields one panel holding all 40
        // items.
        val parentDomainItems = (0..39).map { i ->
            DomainItemListDisplayItem(
                id = i.toLong(),
                title = "",
                assetId = i.toString(),
                domainItemTypeId = "",
                assetName = listOf("My Name$i"),
                assetType = "My Type$i",
                attributes = persistentListOf(),
            )
        }
        // The local list feeds relatedDomainItems, while the state's own parentDomainItems stays
        // empty. The attribute config sets showAsList to true.
        TypeViewDomainItemsComposable(
            state = AttributeUiState(
                fieldType = FieldType.FieldTypeDomainItems,
                value = "single_select_coded_value",
                displayValue = "",
                isRequired = false,
                isReadOnly = false,
                isHidden = false,
                hasError = false,
                // Items are grouped by their domain item type; a blank title falls back to the description
                relatedDomainItems = parentDomainItems.groupBy { it.domainItemTypeId!! }.map { (typeId, items) ->
                    RelatedDomainItemDisplayItem(
                        title = items.first().title.takeIf { it.isNotBlank() } ?: items.first().description,
                        panelAssetType = DomainItemAttributeType.ASSOCIATED_ASSET,
                        attributeName = null,
                        items = items
                    )
                }.toPersistentList(),
                parentDomainItems = persistentListOf(),
                errorMessage = "",
                attributeConfig = AttributeDefinitionData.Config(showAsList = true),
                fieldLabel = "1",
            ),
            onEvent = {},
            onValueChanged = {}
        )
    }
