/*
 * Turns attachment and attribute models into the display items the domain item screen renders,
 * logs chosen UI events to analytics, and picks which quick actions to hide. The mapping functions
 * are extensions that copy fields and replace nulls with empty strings, zero or empty lists. Each
 * tracking function checks the event type and makes at most one trackEvent call, ignoring every
 * other event. getExcludedActions reads two fields of DomainItemData and returns a fresh set. No
 * state is shared between the functions, so they can be called in any order.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attachments.AttachmentDomainModel
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.attachments.FileUtils
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.common.typeviews.codedvalues.TypeViewCodedValueDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.signature.SignatureAttachmentDisplayItem
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.toPersistentList

/**
 * Null contentType and description become empty strings and a null size becomes 0, so the display
 * item carries no nulls for these three fields.
 */
fun AttachmentDomainModel.toAttachmentListDisplayItem() = AttachmentListDisplayItem(
    attachmentId = attachmentId,
    fileGlobalId = fileGlobalId,
    serverId = serverId,
    unityNotifiedStatus = unityNotifiedStatus,
    relatedItemInternalId = relatedItemInternalId,
    status = status,
    contentType = contentType ?: "",
    size = this.size ?: 0,
    type = type,
    filePath = filePath,
    folderId = folderId,
    downloaded = downloaded,
    filename = filename,
    name = name,
    description = description ?: "",
    formattedSizeString = if (this.size == null || this.size == 0L) {
        ""
    } else {
        // Only a non-null, non-zero size reaches this branch, so the non-null assertion cannot
        // fail here. A null or 0 size gives an empty size string.
        FileUtils.getSizeDisplayText(this.size!!)
    },
    isEditable = isEditable,
    attributeDefinitionId = attributeDefinitionId
)

/**
 * The signature item takes its name from description, not name. It counts as downloaded only when
 * the status equals SYNCED, so any other status shows as not downloaded.
 */
fun AttachmentDomainModel.toSignatureAttachmentDisplayItem() = SignatureAttachmentDisplayItem(
    name = description ?: "", filePath = filePath,
    downloaded = (this.downloaded == AttachmentSyncStatus.SYNCED)
)

fun AttributeUiState.toCodedValueDisplayItem(): TypeViewCodedValueDisplayItem {
    // Becomes null for a non-collection value, which sends every item to the string comparison
    // below.
    val selectedValues = this.value as? Collection<*>
    // Multi-select values are matched by membership, single values by their string form
    val dropDownItems = this.dropDownItems?.map { item ->
        com.welvavex.data.repository.attributedefinition.CustomFieldDropdownItem(
            code = item.value,
            columnName = this.columnName,
            value = item.displayText,
            selectable = false,
            isChecked = if (selectedValues != null) {
                selectedValues.contains(item.value)
            } else {
                // For example, a value of 5 checks the item whose value is "5", because both sides
                // are compared as strings.
                this.value.toString() == item.value.toString()
            }
        )
    } ?: emptyList()

    // Null dropDownItems gives an empty list. A field is mandatory only while editable, and
    // readOnly is the inverse of editable. errorString is a flag that is true whenever errorText
    // is present. The title shows unless config exists and sets showLabelInCard to false, so a
    // null config shows it.
    return TypeViewCodedValueDisplayItem(
        attachmentCount = this.fieldAttachmentCount,
        categoryColor = this.categoryColor,
        isMultiple = this.multiSelect,
        dropDownItems = dropDownItems.toPersistentList(),
        value = this.value,
        mandatory = this.editable && this.mandatory,
        showDropDownItemsInline = this.showDropDownItemsInline,
        readOnly = !this.editable,
        alias = this.aliasName,
        helpText = this.description,
        codedvalueString = this.instructions,
        showFillButton = this.showFillButton,
        errorString = this.errorText != null,
        isAlwaysShowTitle = this.config?.showLabelInCard != false,
        errorSupportingText = this.errorText ?: "",
        canAddAttachments = this.canAddAttachments,
        columnName = this.columnName,
        fieldSpecificAttachments = fieldSpecificAttachments
    )
}

/**
 * Analytics tracking for media attachments added to a form.
 */
internal fun trackAnalyticAttachmentUIEvent(
    uiEvent: TypeViewAttachmentsUIEvent,
    analytics: AnalyticsInterface
) {
    // analytics tracker for media add event
    when (uiEvent) {
        is TypeViewAttachmentsUIEvent.AddAttachmentEvent -> {
            // Only AddAttachmentEvent is logged; every other attachment event falls to the empty
            // else branch.
            analytics.trackEvent(
                productArea = ProductArea.Documents,
                productFeature = ProductFeature.AddAttachment,
                productSubFeature = SubFeature.None
            )
        }

        else -> {}
    }
}

/**
 * Analytics tracking for attribute editor events
 */
internal fun trackAnalyticAttributeEditorEvent(
    uiEvent: AttributeEditorUiEvent,
    analytics: AnalyticsInterface
) {
    // Each of the three matched events logs one event under ActivityDetails; all other editor
    // events are ignored.
    when (uiEvent) {
        // analytics tracker for logging when ui event sync is triggered.
        is AttributeEditorUiEvent.ManualSyncEvent -> {
            analytics.trackEvent(
                productArea = ProductArea.ActivityDetails,
                productFeature = ProductFeature.ManualSync,
                productSubFeature = SubFeature.None
            )
        }
        // analytics tracker for logging when user click to view on the map.
        is AttributeEditorUiEvent.OnViewOnMapEvent -> {
            analytics.trackEvent(
                productArea = ProductArea.ActivityDetails,
                productFeature = ProductFeature.ViewActivityOnMap,
                productSubFeature = SubFeature.None
            )
        }

        // analytics tracker for logging when user click to add new item to a multi-attribute list.
        is AttributeEditorUiEvent.OnCreateNewMultiAttributeListItem -> {
            analytics.trackEvent(
                productArea = ProductArea.ActivityDetails,
                productFeature = ProductFeature.AddListItem,
                productSubFeature = SubFeature.None
            )
        }

        else -> {}
    }
}

/**
 * Analytics tracking for domain item
 */
internal fun trackAnalyticDomainItemEvent(domainEvent: DomainItemEvents, analytics: AnalyticsInterface) {
    when (domainEvent) {
        // analytics tracker for save as draft action tap event.
        is DomainItemEvents.OnSaveAsLocalDraftEvent -> {
            analytics.trackEvent(
                productArea = ProductArea.ActivityDetails,
                productFeature = ProductFeature.SaveLocalDraft,
                productSubFeature = SubFeature.None
            )
        }
        // analytics tracker for add comment event.
        is DomainItemEvents.AddCommentsFormEvent -> if (domainEvent.commentsEvent is CommentsEvents.SaveComment) {
            // Only a SaveComment inside AddCommentsFormEvent is logged; other comment events
            // inside it log nothing.
            analytics.trackEvent(
                productArea = ProductArea.ActivityDetails,
                productFeature = ProductFeature.AddComments,
                productSubFeature = SubFeature.None
            )
        }

        else -> {}
    }
}

/**
 * Returns the quick action names to exclude based on the domain item state.
 */
fun DomainItemData.getExcludedActions(): Set<String> {
    // A new set is built on each call, so callers get an empty set when neither branch applies.
    val excluded = mutableSetOf<String>()
    // The branches exclude each other: when requiresUserAction is false, Duplicate stays available
    // even if the status matches the create status.
    if (requiresUserAction == false) {
        excluded.addAll(setOf(
            "Attach",
            "Sync",
            "Discard Local Draft"
        ))
    } else if (domainitemstatus_id == text(SharedRes.strings.create_status)) {
        excluded.add(QuickActionItems.DUPLICATE.displayName)
    }
    return excluded
}
