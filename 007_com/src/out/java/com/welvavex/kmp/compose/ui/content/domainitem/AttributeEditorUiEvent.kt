/*
 * Describes the actions an attribute editor screen can raise as a sealed hierarchy of plain value
 * holders. The actions cover field edits, saves, attachments and signatures, geometry and GPS
 * capture, map and asset navigation, file browsing and uploads, barcode scans and script triggers.
 * Each event carries only identifiers such as column names, internal ids or attribute definition
 * ids, plus any payload it needs, like a bitmap or a new row list. All behaviour is left to
 * whatever receives the event. Events without parameters are singleton objects.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.ui.common.typeviews.signature.SignatureAttachmentDisplayItem
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeAction
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import com.welvavex.kmp.compose.ui.content.script.models.ScriptData
import com.welvavex.trimbleconnect.api.models.ModelObjectDetails

/**
 * Because the class is sealed, a `when` over an event can cover every subtype without an else
 * branch, and the compiler flags any new subtype that a handler does not list.
 */
sealed class AttributeEditorUiEvent {
    /**
     * This is a plain class, not a data class, so two events with the same column and value are
     * never equal and cannot be collapsed by equality checks. The value is typed Any? because each
     * field holds its own kind of value.
     */
    class ValueChangedEvent(val columnName: String, val value: Any?): AttributeEditorUiEvent()

    data object SaveGisFeature : AttributeEditorUiEvent()

    /**
     * columnName and isDraftDomainItem default to "" and false, so a caller that knows only the
     * internal id can still raise this event.
     */
    class DomainItemSelectedEvent(
        val internalId: Long,
        val columnName: String = "",
        val isDraftDomainItem: Boolean = false
    ): AttributeEditorUiEvent()
    class DomainItemActionEvent(val actionId: String, val areDocumentsSigned: Boolean = false): AttributeEditorUiEvent()
    class DomainItemChildActionEvent(val actionId: String, val domainItemId: Long): AttributeEditorUiEvent()
    /**
     * attributeDefinitionId is required, while columnName may be left null.
     */
    class AddFieldSpecificAttachmentEvent(
        val columnName: String? = null,
        val attributeDefinitionId: String
    ): AttributeEditorUiEvent()
    class ViewAttachmentClickEvent(
        val columnName: String,
        val attributeDefinitionId: String
    ): AttributeEditorUiEvent()
    class CalculateAndFillButtonClickEvent(val columnName: String): AttributeEditorUiEvent()
    class CaptureGpsEvent(val columnName: String): AttributeEditorUiEvent()
    class CaptureGpsStreamEvent(val columnName: String): AttributeEditorUiEvent()
    class CaptureGpsPolygonStreamEvent(val columnName: String): AttributeEditorUiEvent()
    class DrawGeometryEvent(val columnName: String): AttributeEditorUiEvent()
    class ClearGeometryEvent(val columnName: String): AttributeEditorUiEvent()
    class DownloadSignatureAttachment(val signatureAttachment: SignatureAttachmentDisplayItem) : AttributeEditorUiEvent()
    /**
     * The bitmap travels together with the column it belongs to, and isUpdate defaults to false.
     */
    class OnSaveSignature(
        val columnName: String,
        val signatureBitmap: ImageBitmap,
        val isUpdate: Boolean = false
    ): AttributeEditorUiEvent()
    class OnDeleteSignature(val displayItem: SignatureAttachmentDisplayItem): AttributeEditorUiEvent()
    class ViewSignatureAttachment(val displayItem: SignatureAttachmentDisplayItem): AttributeEditorUiEvent()
    data object OnAddAssetEvent: AttributeEditorUiEvent()
    class OnDeleteAssetEvent(val assetUrl: String?): AttributeEditorUiEvent()
    class OnAssetViewOnMapEvent(val assetUrl: String?): AttributeEditorUiEvent()
    data class OnAssetViewAllOnMapEvent(val attributeId: String? = null): AttributeEditorUiEvent()
    /**
     * description has no default, so every caller must supply it even when both ids are left null.
     */
    data class OnViewOnMapEvent(val attributeId: String? = null, val selectedDomainItemId: Long? = null, val description: String) : AttributeEditorUiEvent()
    data class OnMapCaptureEvent(
        val attributeDefinitionId: String? = null,
        val actionTarget: DocumentActionTarget
    ): AttributeEditorUiEvent()
    data object OnAdvanceLocateEvent: AttributeEditorUiEvent()
    /**
     * Because this is a data class holding a lambda, equals and hashCode include the callback. Two
     * instances compare equal only when they share the same function object as well as the same
     * classification id.
     */
    data class OnCreateRelatedActivityEvent(
        val classificationId: String? = null,
        val onQuickActionClick: (QuickActionItems) -> Unit
    ) : AttributeEditorUiEvent()

    data object OnViewMapInDomainItemContextEvent: AttributeEditorUiEvent()
    data object OnDirectionEvent: AttributeEditorUiEvent()
    data class OnAssetDirectionEvent(val domainItemId: Long): AttributeEditorUiEvent()
    class OnViewAssetDetailsEvent(val assetUrl: String): AttributeEditorUiEvent()
    class ValueChangingEvent(val columnName: String): AttributeEditorUiEvent()
    class OnAddChildDomainItemEvent(val columnName: String, val domainItemType: String = "") : AttributeEditorUiEvent()
    class OnOpenExternalUrlEvent(val url: String) : AttributeEditorUiEvent()
    class BrowseFileEvent(
        val columnName: String,
        val actionTarget: DocumentActionTarget,
        val documentTreeMode: DocumentsView.DocumentTreeMode
    ): AttributeEditorUiEvent()

    class UploadFileEvent(
        val documentType: DocumentAddAction,
        val columnName: String,
        val actionTarget: DocumentActionTarget
    ): AttributeEditorUiEvent()

    /**
     * Carries the full list of rows left after the deletion rather than the removed position. Each
     * row maps column names to an AttributeUiState.
     */
    class OnDeleteRowEvent(val columnName: String, val newListStatus: List<Map<String, AttributeUiState>>): AttributeEditorUiEvent()
    data object ManualSyncEvent: AttributeEditorUiEvent()
    data object OnDiscardDraftEvent : AttributeEditorUiEvent()

    class EnableSaveButtonEvent(val enable: Boolean): AttributeEditorUiEvent()

    data object OnCreateNewMultiAttributeListItem : AttributeEditorUiEvent()

    class OnOpen3dModelObjectDetailScreen(val modelObjectDetails: ModelObjectDetails?): AttributeEditorUiEvent()

    /**
     * As a data class, two deletes for the same internal id and column compare equal, unlike the
     * plain-class events above.
     */
    data class OnDeleteFormListItemEvent(val internalId: Long, val columnName: String = "") : AttributeEditorUiEvent()

    /**
     * barcodeAction defaults to BarcodeAction.BARCODE, so callers pass it only when they need
     * another action.
     */
    data class OnBarcodeScanClickedEvent(
        val columnName: String,
        val barcodeAction: BarcodeAction = BarcodeAction.BARCODE,
    ) : AttributeEditorUiEvent()

    /**
     * isCreate has no default, so the caller must always state it alongside the trigger and the
     * column.
     */
    data class ScriptTriggerButtonClickEvent(val columnName: String, val trigger: ScriptData.Trigger, val isCreate: Boolean) : AttributeEditorUiEvent()
}
