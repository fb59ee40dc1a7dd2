/*
 * Holds the display state of one attribute field of a domain item in a single Compose data class.
 * It carries the field's type and column name, flags for visibility, editing and buttons, its
 * current value, dropdown options, related items and attachments. Screens read these properties to
 * draw the field, and the type stores data with no logic of its own.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.Immutable
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.kmp.compose.ui.common.typeviews.relatedItem.TypeViewRelatedItemAttributesDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.signature.SignatureAttachmentDisplayItem
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import kotlinx.collections.immutable.ImmutableCollection
import kotlinx.collections.immutable.ImmutableList

@Immutable
data class AttributeUiState(
    val fieldType: FieldType,
    val columnName: String,
    val aliasName: String,
    val editable: Boolean = true,
    val editableInEditMode: Boolean = true,
    val standout: Boolean = false,
    var collapsible: Boolean = false,
    val mandatory: Boolean = false,
    val multiSelect: Boolean = false,
    val categoryColor: String? = null,
    val showFillButton: Boolean = false,
    val fieldAttachmentCount: Int = 0,
    val description: String? = null,
    val instructions: String? = null,
    val value: Any? = null,
    val visible: Boolean = true,
    val indent: Boolean = false,
    val scriptRunning: Boolean = false,
    val visibleOverride: Boolean = false,
    val canAddAttachments: Boolean = true,
    val dropDownItems: ImmutableList<AttributeUiStateDropDownOption>? = null,
    val showDropDownItemsInline: Boolean = false,
    val relatedDomainItems: ImmutableList<DomainItemListDisplayItem>? = null,
    val relatedItemAttributesDisplayItem: TypeViewRelatedItemAttributesDisplayItem? = null,
    val attachments: ImmutableCollection<AttachmentListDisplayItem>? = null,
    val signatureAttachments: ImmutableCollection<SignatureAttachmentDisplayItem>? = null,
    val fieldSpecificAttachments: List<AttachmentListDisplayItem>? = null,
    val attributeDefinitionId: String? = null,
    val showCaptureGpsButton: Boolean = false,
    val showStreamLineButton: Boolean = false,
    val showStreamPolygonButton: Boolean = false,
    val showOnlySummaryView: Boolean = false,
    val showViewOnMapButton: Boolean = true,
    val showAddButton: Boolean = false,
    val showOverflowButton: Boolean = false,
    val showLabelInCard: Boolean = false,
    val length: Long? = null,
    val errorText: String? = null,
    val parseValueRegex: String? = null,
    val config: AttributeDefinitionData.Config? = null,
    val newValueTemplate: Any? = null,
    val isCreate: Boolean = false,
    var attachmentSyncStatus: AttachmentSyncStatus? = null,
    var supportsDocuments: Boolean = false,
    var quickActionConfig: QuickActionConfig? = null,
    val originalFieldType: String = fieldType.name,
    val infoMessage: String? = null
)
