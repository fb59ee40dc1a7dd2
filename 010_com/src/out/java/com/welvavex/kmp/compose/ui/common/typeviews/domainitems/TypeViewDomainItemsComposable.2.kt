/*
 * Renders an attribute's domain items inside a type view. The public composable builds a display
 * item from the attribute state. It then shows one of two layouts: a forms list when the first
 * item holds associated forms, or a filtered, scrollable list of domain items. Both layouts place
 * the filter bar above their list and send every user action through the same onUiEvent callback.
 * The forms layout reads only the first domain item and uses its associated forms, form id and
 * attribute id as the parent context for every row.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.DomainItemAttributeType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.RelatedDomainItemDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable

// Shows the associated forms list when the first domain item carries associated forms,
// otherwise the filter bar above a scrollable list of the domain items.
@Composable
fun TypeViewDomainItemsComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit) {
    val displayItem = createTypeViewDomainItemDisplayItem(attributeUiState)

    // This converted list is built on every recomposition, in both layouts, even though only the
    // list layout uses it; it also serves as one of the keys for the cached content below.
    val domainItems = convertToDomainItemListDisplayItems(displayItem.domainItems)

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Only the type of the first item chooses the layout. The isNotEmpty check guards the
        // index 0 read, so an empty list falls through to the filter bar above an empty list.
        if (displayItem.domainItems.isNotEmpty() && (displayItem.domainItems[0].attributeType == DomainItemAttributeType.ASSOCIATED_FORMS)) {

            RelatedDomainItemFormListItem(attributeUiState, onUiEvent, displayItem.domainItems, displayItem.attributeColumnName)
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(12.dp),
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.Top
            ) {

                AllFilterBar(attributeUiState, onUiEvent)

                val lazyListState = rememberLazyListState()

                // The list content lambda is cached and rebuilt only when one of these four keys
                // compares unequal to its value from the previous composition.
                val content = remember(domainItems, displayItem, attributeUiState, onUiEvent) { domainItemListContent(domainItems,displayItem,attributeUiState,onUiEvent)

                }

                // The 56 dp bottom padding leaves that much empty space below the last row inside
                // the box.
                LazyListScrollable(
                    modifier = Modifier
                        .fillMaxSize()
                        .kmpTestTag("childDomainItemList")
                        .padding(start = 12.dp, top = 0.dp, end = 12.dp, bottom = 56.dp),
                    listState = lazyListState,
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                    content = content
                )
            }
        }
    }
}

@Composable
private fun RelatedDomainItemFormListItem(attributeUiState: AttributeUiState, onUiEvent: (AttributeEditorUiEvent) -> Unit,domainItems: List<RelatedDomainItemDisplayItem>,attributeColumnName:String) {
    // Every row comes from the first domain item; any other items in the list are ignored here.
    val items = domainItems[0].associatedForms
    // When associatedForms is null, the let block is skipped and this layout draws nothing, not
    // even the filter bar.
    items?.let {
        Column {
            AllFilterBar(attributeUiState, onUiEvent)
            LazyColumn(
                modifier =  Modifier.kmpTestTag("chooseFormName").fillMaxWidth().padding(horizontal = 5.dp)
            ) {
                // Each row's index is passed to formListDisplayItem together with the form's
                // fields, and equalFormsCount is fixed at 1 for every row.
                itemsIndexed(it){
                        // Every row gets the same parent context: the first item's form id as a
                        // string and its domain attribute id. The trailing two-argument callback
                        // is left empty.
                        index, item ->
                    RelatedFormsListItem(
                        formItem = formListDisplayItem (
                            index,
                            item.id,
                            item.filePrefixName,
                            item.buttonFilePrefixColor,
                            item.buttonFilePrefixLabelName,
                            item.parentAttributeId,
                            item.formName,
                            item.addRelatedFormsPermitted,
                            item.formId,
                            item.relatedFormsAuth,
                            item.multiInstanceFormsAuth,
                            item.geometry,
                            item.formIndex,
                            equalFormsCount = 1
                        ),
                        parentAttributeColumnName = attributeColumnName,
                        parentInstanceId = domainItems[0].formId.toString(),
                        parentAttributeId = domainItems[0].domainAttributeId,
                        isFullScreenRequired = false,
                        onUiEvent = onUiEvent
                    ){ _,_ ->

                    }
                }
            }
        }
    }
}
