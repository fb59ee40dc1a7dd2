/*
 * Folds each emitted attachment list into the shared attributes UI state, so observers of that
 * flow see the attachments on photo fields and counts on their display groups. Each emit runs one
 * update: first every photo-type attribute gets the whole list as display items, then display
 * groups are recomputed from those updated attributes, and both are copied into a new state. A
 * null state stays null, so lists emitted before the state is set are dropped.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.attachments.AttachmentDomainModel
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.toAttachmentListDisplayItem
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

public class AttributesAttachmentCollector<T>(
    private val featureAttributesUIState: MutableStateFlow<AttributesUiState?>,
) : FlowCollector<List<AttachmentDomainModel>> {
    /**
     * Every photo-type field gets the same full list, so with two photo fields both show all
     * attachments.
     */
    override suspend fun emit(value: List<AttachmentDomainModel>) {
        // update can rerun this lambda if another writer changed the state meanwhile, so the
        // lambda must have no side effects.
        featureAttributesUIState.update { currentAttributesUIState ->
            currentAttributesUIState?.let { updatedAttributes ->
                val updatedDomainItemAttributes = updatedAttributes.domainItemAttributes?.mapValues { (_, it) ->
                    if (it.fieldType == FieldType.FieldTypePhotos) {
                        it.copy(
                            attachments = value.map(AttachmentDomainModel::toAttachmentListDisplayItem).toPersistentList(),
                        )
                    } else {
                        it
                    }
                }
                // A group whose page holds a photo field gets that field's count and
                // isPhotoGroup = true; e.g. 3 attachments give that group 3. Other groups stay as
                // they are.
                val updatedDisplayGroupList = updatedAttributes.displayGroupList?.mapIndexed { index, displayGroupsDisplayItem ->
                    val photoAttribute = updatedAttributes.customFieldPages?.firstOrNull { it.id == displayGroupsDisplayItem.id }
                        ?.fields?.mapNotNull { updatedDomainItemAttributes?.get(it) }?.firstOrNull {
                            it.fieldType == FieldType.FieldTypePhotos
                        } ?: return@mapIndexed displayGroupsDisplayItem
                    displayGroupsDisplayItem.copy(
                        attachmentCount = photoAttribute.attachments?.size ?: 0,
                        isPhotoGroup = true,
                    )
                }
                updatedAttributes.copy(
                    domainItemAttributes = updatedDomainItemAttributes,
                    displayGroupList = updatedDisplayGroupList,
                )
            }
        }
    }
}
