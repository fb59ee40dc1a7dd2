/*
 * Turns attachment and attribute models into the display items the domain item screen renders,
 * sends attachment, attribute editor and domain item UI events to analytics, and decides which
 * quick actions to hide for an item. The functions are independent top-level helpers with no
 * shared state, so they can be called in any order. Each mapper builds a new display item from its
 * receiver, and each tracker sends at most one analytics event per call.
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

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList

/**
 * Copies the model field by field, replacing a null content type or description with an empty
 * string and a null size with 0L. The size text is formatted only for a non-null, non-zero size,
 * so a size of 0 gives an empty text and an upload size of 0. Note the naming: uploadStatus
 * receives the model's status, while status receives its downloaded sync state.
 */
fun AttachmentDomainModel.toAttachmentListDisplayItem(): AttachmentListDisplayItem {
    return AttachmentListDisplayItem(
        attachmentId = this.attachmentId,
        fileGlobalId = this.fileGlobalId,
        serverId = this.serverId,
        unityNotifiedStatus = this.unityNotifiedStatus,
        relatedItemInternalId = this.relatedItemInternalId,
        uploadStatus = this.status,
        contentType = this.contentType ?: "",
        uploadFileSize = this.size ?: 0L,
        type = this.type,
        filePath = this.filePath,
        folderId = this.folderId,
        status = this.downloaded,
        fileName = this.filename,
        documentName = this.name,
        description = this.description ?: "",
        sizeDisplayText = if (this.size != null && this.size != 0L) FileUtils.getSizeDisplayText(this.size!!) else "",
        isEditable = this.isEditable,
        fieldDefinitionId = this.attributeDefinitionId
    )
}

/**
 * Uses the description, not the filename, as the shown name, with an empty string when it is null.
 * isSynced is true only when the downloaded state equals SYNCED.
 */
fun AttachmentDomainModel.toSignatureAttachmentDisplayItem(): SignatureAttachmentDisplayItem {
    return SignatureAttachmentDisplayItem(
        name = this.description ?: "",
        fileUri = this.filePath,
        isSynced = this.downloaded == AttachmentSyncStatus.SYNCED
    )
}

/**
 * Builds the dropdown list with each item's checked state worked out from the attribute's current
 * value, then copies the rest of the attribute state onto the display item.
 */
fun AttributeUiState.toCodedValueDisplayItem(): TypeViewCodedValueDisplayItem {
    // Multi-select is detected from the runtime type of the value, not from the multiSelect flag,
    // so a collection value is matched by membership even when the flag is false.
    val isMultiSelected = this.value is Collection<*>
    // A null dropdown list yields an empty persistent list rather than null.
    val updatedList: PersistentList<CustomFieldDropdownItem> = this.dropDownItems?.map {
        // The positional false is the same for every item; only isChecked and the texts vary per
        // item.
        CustomFieldDropdownItem(it.value, this.columnName, it.displayText, false, isChecked = if (isMultiSelected) {
            (this.value as? Collection<Any?>)?.contains(it.value) == true
        } else {
            // Single values are compared by their string forms, so an Int 3 checks an item whose
            // value is the string "3", and a null value matches only an item whose value prints as
            // "null".
            this.value.toString() == it.value.toString()
        }, additionalDisplayText = it.additionalDisplayText)
    }.orEmpty().toPersistentList()

    // A field counts as required only when it is both editable and mandatory. Error and warning
    // flags follow whether their texts are non-null, and absent texts are passed as empty strings.
    // A missing config means not structured data and a label shown in the card.
    return TypeViewCodedValueDisplayItem(
        categoryColor = this.categoryColor,
        attachmentCount = this.fieldAttachmentCount,
        isMultiSelect = this.multiSelect,
        items = updatedList,
        setOfSelectedItems = this.value,
        isRequired = this.editable && this.mandatory,
        showDropDownItemsInline = this.showDropDownItemsInline,
        isStructuredData = this.config?.isStructuredData ?: false,
        isReadOnly = this.isReadOnly,
        attributeDefinitionId = this.columnName,
        displayName = this.aliasName,
        description = this.description,
        instructions = this.instructions,
        showFillButton = this.showFillButton,
        hasError = this.errorText != null,
        showLabelInCard = this.config?.showLabelInCard ?: true,
        errorText = this.errorText ?: "",
        hasWarnings = this.warningText != null,
        warningText = this.warningText ?: "",
        canAddAttachments = this.canAddAttachments,
        attachments = this.fieldSpecificAttachments,
    )
}

/**
 * Only the add-attachment event is reported, under the Documents area; every other attachment
 * event is ignored.
 */
internal fun trackAnalyticAttachmentUIEvent(event: TypeViewAttachmentsUIEvent, analytics: AnalyticsInterface) {
    when (event) {
        is TypeViewAttachmentsUIEvent.AddAttachmentEvent -> {
            analytics.trackEvent(ProductArea.Documents, ProductFeature.AddAttachment, SubFeature.None, emptyMap())
        }
        else -> {
            //nothing to do here for analytics
        }
    }
}

/**
 * Six editor event types are reported under ActivityDetails. Both map-viewing events record the
 * same ViewActivityOnMap feature. The two direction events share the Directions sub-feature and
 * differ only by feature, QuickActions versus AssociatedAssets.
 */
internal fun trackAnalyticAttributeEditorEvent(event: AttributeEditorUiEvent, analytics: AnalyticsInterface) {
    when (event) {
        is AttributeEditorUiEvent.ManualSyncEvent -> {
            analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.ManualSync, SubFeature.None, emptyMap())
        }
        is AttributeEditorUiEvent.OnViewOnMapEvent -> {
            analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.ViewActivityOnMap, SubFeature.None, emptyMap())
        }
        is AttributeEditorUiEvent.OnCreateNewMultiAttributeListItem -> {
            analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.AddListItem, SubFeature.None, emptyMap())
        }
        is AttributeEditorUiEvent.OnViewMapInDomainItemContextEvent -> {
            analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.ViewActivityOnMap, SubFeature.None, emptyMap())
        }
        is AttributeEditorUiEvent.OnDirectionEvent -> {
            analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.QuickActions, SubFeature.Directions, emptyMap())
        }
        is AttributeEditorUiEvent.OnAssetDirectionEvent -> {
            analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.AssociatedAssets, SubFeature.Directions, emptyMap())
        }
        else -> {
            //nothing to do here for analytics
        }
    }
}

internal fun trackAnalyticDomainItemEvent(event: DomainItemEvents, analytics: AnalyticsInterface) {
    when (event) {
        is DomainItemEvents.OnSaveAsLocalDraftEvent -> {
            analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.SaveLocalDraft, SubFeature.None, emptyMap())
        }
        is DomainItemEvents.AddCommentsFormEvent -> {
            // A comments form event is reported only when it saves a comment; other comment events
            // inside it send nothing.
            when (event.commentsEvent) {
                is CommentsEvents.SaveComment -> {
                    analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.AddComments, SubFeature.None, emptyMap())
                }

                else -> {
                    // do nothing
                }
            }
        }
        is DomainItemEvents.OnAdvanceLocateEvent -> {
            analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.QuickActions, SubFeature.Locate, emptyMap())
        }

        is DomainItemEvents.OnOpenInWeb -> {
            analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.QuickActions, SubFeature.OpenInWebApp, emptyMap())
        }
        else -> {
            //nothing to do here for analytics
        }
    }
}

/**
 * Returns the action names to hide. The branches are exclusive: an item whose requiresUserAction
 * is exactly false hides Attach, Sync and Discard Local Draft but keeps Duplicate even in the
 * create status. A null flag is treated like true and falls through to the status check.
 */
fun DomainItemData.getExcludedActions(): Set<String> {
    val excludedActions = mutableSetOf<String>()

    if (this.requiresUserAction == false) {
        excludedActions.addAll(
            setOf(
                "Attach",
                "Sync",
                "Discard Local Draft"
            )
        )
    } else if (domainitemstatus_id == text(SharedRes.strings.create_status)) {
        excludedActions.add(QuickActionItems.DUPLICATE.displayName)
    }

    return excludedActions
}
