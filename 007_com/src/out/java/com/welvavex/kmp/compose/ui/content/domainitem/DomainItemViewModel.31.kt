/*
 * Maps data-layer models to UI display items for a domain item screen: attachments become list or
 * signature items, and an attribute's UI state becomes a coded-value item whose dropdown entries
 * carry their selected flags. Two private helpers turn attachment and attribute-editor UI events
 * into analytics events tagged with a product area, feature and sub-feature. A further extension
 * works out which quick-action names to hide from the item's requiresUserAction flag and status.
 * None of these functions keep state; each builds its result from its receiver and arguments
 * alone.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attachments.AttachmentDomainModel
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.attachments.FileUtils
import com.welvavex.data.repository.attributedefinition.CustomFieldDropdownItem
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
 * item never carries nulls for these fields.
 */
fun AttachmentDomainModel.toAttachmentListDisplayItem() =
    AttachmentListDisplayItem(
        attachmentId = attachmentId,
        fileGlobalId = fileGlobalId,
        serverId = serverId,
        unityNotifiedStatus = unityNotifiedStatus,
        relatedItemInternalId = relatedItemInternalId,
        status = status,
        contentType = contentType ?: "",
        size = size ?: 0,
        type = type,
        filePath = filePath,
        folderId = folderId,
        downloaded = downloaded,
        filename = filename,
        name = name,
        description = description ?: "",
        sizeTypeViewText = if (size != null && size != 0L) {
            // Size text is built only for a non-null, non-zero size; a null or 0L size gives an
            // empty string rather than a formatted zero size.
            FileUtils.getSizeDisplayText(size!!)
        } else {
            ""
        },
        isEditable = isEditable,
        attachmentTypeAttributeDefinitionId = attributeDefinitionId,
        secondaryRelatedItemDescription = secondaryRelatedItemDescription)

/**
 * downloaded is true only for SYNCED, while downloadStatus keeps the full sync status; id repeats
 * attachmentId, and columnName stays null unless the caller passes one.
 */
fun AttachmentDomainModel.toSignatureAttachmentDisplayItem(columnName: String? = null) =
    SignatureAttachmentDisplayItem(
        serverId = serverId,
        attachmentId = attachmentId,
        description = description ?: "",
        filePath = filePath,
        downloaded = downloaded == AttachmentSyncStatus.SYNCED,
        fileGlobalId = fileGlobalId,
        relatedItemInternalId = relatedItemInternalId,
        status = status,
        downloadStatus = downloaded,
        contentType = contentType ?: "",
        id = attachmentId,
        attributeDefinitionId = attributeDefinitionId,
        columnName = columnName)

fun AttributeUiState.toCodedValueDisplayItem(): TypeViewCodedValueDisplayItem {
    // A collection value is treated as a multi-select answer; any other value, null included, is
    // treated as a single choice.
    val valueSet = value as? Collection<*>
    // isEditAccess is true only when the attribute is both editable and mandatory; a missing
    // config falls back to not structured and to showing the label in the card.
    return TypeViewCodedValueDisplayItem(
        numberOfFieldAttachment = fieldAttachmentCount,
        categoryColor = categoryColor,
        isMultiSelect = multiSelect,
        dropDownItems = dropDownItems?.map {
            // Every entry is built non-selectable, with alias holding the option's value and value
            // holding the attribute's column name.
            CustomFieldDropdownItem(
                alias = it.value,
                value = columnName,
                displayText = it.displayText,
                selectable = false,
                selectedItem = if (valueSet != null) {
                    // contains compares with equals, so types must match: a set holding 3 does not
                    // select an option whose value is "3".
                    valueSet.contains(it.value)
                } else {
                    // Single values are compared by their string forms, so a value of 3 selects an
                    // option whose value is "3", and a null value matches only an option whose
                    // value prints as "null".
                    value.toString() == it.value.toString()
                },
                additionalDisplayText = it.additionalDisplayText)
        }.orEmpty().toPersistentList(),
        selectedValue = value,
        isEditAccess = editable && mandatory,
        showDropDownItemsInline = showDropDownItemsInline,
        isStructuredData = config?.isStructuredData ?: false,
        readOnly = isReadOnly,
        columnName = columnName,
        aliasName = aliasName,
        description = description,
        instructions = instructions,
        showFillButton = showFillButton,
        isError = errorText != null,
        errorMessage = errorText ?: "",
        isWarning = warningText != null,
        warningMessage = warningText ?: "",
        showLabelInCard = config?.showLabelInCard ?: true,
        canAddAttachments = canAddAttachments,
        fieldSpecificAttachmentsDetails = fieldSpecificAttachments)
}

/**
 * Only AddAttachmentEvent is recorded, under Documents and AddAttachment with no sub-feature; any
 * other event passes through without a call.
 */
private fun trackAnalyticAttachmentUIEvent(event: TypeViewAttachmentsUIEvent, analytics: AnalyticsInterface) {
    when (event) {
        is TypeViewAttachmentsUIEvent.AddAttachmentEvent -> {
            analytics.trackEvent(
                productArea = ProductArea.Documents,
                feature = ProductFeature.AddAttachment,
                subFeature = SubFeature.None,
                emptyMap())
        }

    }
}

/**
 * Each handled event is recorded under ActivityDetails with an empty property map; both map-view
 * events share ViewActivityOnMap, and the two directions events share the Directions sub-feature
 * but differ by feature.
 */
private fun trackAnalyticAttributeEditorEvent(event: AttributeEditorUiEvent, analytics: AnalyticsInterface) {
    when (event) {
        is AttributeEditorUiEvent.ManualSyncEvent -> {
            analytics.trackEvent(
                productArea = ProductArea.ActivityDetails,
                feature = ProductFeature.ManualSync,
                subFeature = SubFeature.None,
                emptyMap())
        }

        is AttributeEditorUiEvent.OnViewOnMapEvent -> {
            analytics.trackEvent(
                productArea = ProductArea.ActivityDetails,
                feature = ProductFeature.ViewActivityOnMap,
                subFeature = SubFeature.None,
                emptyMap())
        }

        is AttributeEditorUiEvent.OnCreateNewMultiAttributeListItem -> {
            analytics.trackEvent(
                productArea = ProductArea.ActivityDetails,
                feature = ProductFeature.AddListItem,
                subFeature = SubFeature.None,
                emptyMap())
        }

        is AttributeEditorUiEvent.OnViewMapInDomainItemContextEvent -> {
            analytics.trackEvent(
                productArea = ProductArea.ActivityDetails,
                feature = ProductFeature.ViewActivityOnMap,
                subFeature = SubFeature.None,
                emptyMap())
        }

        is AttributeEditorUiEvent.OnDirectionEvent -> {
            analytics.trackEvent(
                productArea = ProductArea.ActivityDetails,
                feature = ProductFeature.QuickActions,
                subFeature = SubFeature.Directions,
                emptyMap())
        }

        is AttributeEditorUiEvent.OnAssetDirectionEvent -> {
            analytics.trackEvent(
                productArea = ProductArea.ActivityDetails,
                feature = ProductFeature.AssociatedAssets,
                subFeature = SubFeature.Directions,
                emptyMap())
        }

    }
}

/**
 * Returns a set of action names that should be excluded based on the activity's requiresUserAction and domain item status.
 */
fun DomainItemData.getExcludedActions(): Set<String> {
    // The set starts empty, so an item that needs user action and is not in the created status
    // gets no exclusions.
    val excluded = mutableSetOf<String>()

    // requiresUserAction is nullable, so only an explicit false takes this branch and null falls
    // through to the status check like true; the status is compared with the localized
    // create_status text, and the two branches never both apply.
    if (requiresUserAction == false) {
        // Remove actions when activity doesn't require user action
        excluded.addAll(
            setOf(
                "Attach",
                "Sync",
                "Discard Local Draft"
            )
        )
    } else if (domainitemstatus_id == text(SharedRes.strings.create_status)) {
        // Remove duplicate action for Created status
        excluded.add(QuickActionItems.DUPLICATE.displayName)
    }

    return excluded
}
