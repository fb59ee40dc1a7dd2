/*
 * Renders the domain-items type view in the desktop preview pane with forty generated entries, so
 * the list can be checked without real data.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.domainitems.TypeViewDomainItemsComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList

@Composable
@Preview
fun TypeViewDomainItemsPreview() {
    // The range 0..39 gives 40 items. Entry 7, for example, gets the label "My Type7" and the name
    // "My Name7", with an empty node uid and no children.
    val mockDomainItems = (0..39).map { i ->
        DomainItemListDisplayItem(
            index = i.toLong(),
            nodeUid = "",
            searchableLabel = "My Type$i",
            searchableName = listOf("My Name$i"),
            children = persistentListOf(),
            description = ""
        )
    }.toPersistentList()

    // Describes a non-null domain-items attribute whose actual values are the generated list.
    val attributeUiState = AttributeUiState(
        attributeType = FieldType.FieldTypeDomainItems,
        attributeTypeComplexName = "single_select_coded_value",
        attributeTypeSubTypeCode = "",
        isNullValue = false,
        isCustomVisible = false,
        mandatory = false,
        positiveText = "1",
        actualValues = mockDomainItems,
        domainCodes = persistentListOf(),
        hintText = ""
    )

    // Every callback is empty, so clicks in the preview change nothing.
    TypeViewDomainItemsComposable(
        attributeState = attributeUiState,
        onChildEvent = {},
        onActionIconClick = {},
    )
}
