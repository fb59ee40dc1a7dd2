/*
 * Defines the closed set of user actions that the attribute editor UI can report, as one sealed
 * hierarchy. Each action is its own subtype and carries only the identifiers it needs, such as a
 * column name, an attribute definition id, a domain item id or an asset URL. Actions with no
 * payload are data objects, so each exists as a single instance. OnSignatureItemClick and
 * OnCreateRelatedActivityEvent also carry a Compose MutableState or a callback, so whoever handles
 * them can change UI state or report a quick action choice.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import com.welvavex.trimbleconnect.api.models.ModelObjectDetails

/**
 * Being sealed, every subtype must be declared in this package and module, so a `when` over an
 * AttributeEditorUiEvent can cover all cases without an else branch.
 */
sealed class AttributeEditorUiEvent {

    /**
     * Only attributeDefinitionId is required; columnName defaults to null when the attachment is
     * not tied to a column.
     */
    class AddFieldSpecificAttachmentEvent(val columnName: String? = null, val attributeDefinitionId: String) :
        AttributeEditorUiEvent()

    class ViewAttachmentClickEvent(val columnName: String, val attributeDefinitionId: String) :
        AttributeEditorUiEvent()

    class CalculateAndFillButtonClickEvent(val columnName: String) :
        AttributeEditorUiEvent()

    class CaptureGpsEvent(val columnName: String) : AttributeEditorUiEvent()

    class CaptureGpsStreamEvent(val columnName: String) : AttributeEditorUiEvent()

    class CaptureGpsPolygonStreamEvent(val columnName: String) : AttributeEditorUiEvent()

    class DrawGeometryEvent(val columnName: String) : AttributeEditorUiEvent()

    class ClearGeometryEvent(val columnName: String) : AttributeEditorUiEvent()

    class DownloadSignatureAttachment(val signatureLabel: String) : AttributeEditorUiEvent()

//   Click on already added signature
    class OnSignatureItemClick(
        val signatureLabel : String,
        val showSignatureDialog : MutableState<Boolean>
    ) : AttributeEditorUiEvent()

    /**
     * Carries just the label of the chosen signature, with no bitmap, unlike OnSaveSignature
     * below.
     */
    class OnSignatureSelected(val selectedSignatureLabel : String) : AttributeEditorUiEvent()

    // saves the drawn signature bitmap for the column
    class OnSaveSignature(
        val columnName: String,
        val signatureBitmap : ImageBitmap,
        val signatureLabel : String,
    ) : AttributeEditorUiEvent()

    /**
     * As a data object there is one shared instance, it equals only itself, and its toString
     * prints the object name.
     */
    data object OnAddAssetEvent : AttributeEditorUiEvent()
    class OnDeleteAssetEvent(val assetUrl:String?) : AttributeEditorUiEvent()
    class OnAssetViewOnMapEvent(val assetUrl:String?) : AttributeEditorUiEvent()

    /**
     * As a data class, two events with the same attributeId compare equal, including two with a
     * null attributeId.
     */
    data class OnAssetViewAllOnMapEvent(val attributeId: String? = null) : AttributeEditorUiEvent()

    data class OnViewOnMapEvent(
        val attributeId: String? = null,
        val selectedDomainItemId: Long? = null,
        val description: String
    ) : AttributeEditorUiEvent()

    data class OnMapCaptureEvent(
        val attributeDefinitionId: String? = null,
        val actionTarget: DocumentActionTarget,
    ) : AttributeEditorUiEvent()

    data object OnAdvanceLocateEvent : AttributeEditorUiEvent()

    /**
     * Equality of this data class includes the lambda, which compares by reference, so two events
     * are equal only if they hold the same function instance.
     */
    data class OnCreateRelatedActivityEvent(
        val classificationId: String? = null,
        val onQuickActionClick: (QuickActionItems) -> Unit
    ) : AttributeEditorUiEvent()

    data object OnViewMapInDomainItemContextEvent : AttributeEditorUiEvent()

    data object OnDirectionEvent : AttributeEditorUiEvent()

    data class OnAssetDirectionEvent(val domainItemId: Long) : AttributeEditorUiEvent()


    class OnViewAssetDetailsEvent(val assetUrl: String) : AttributeEditorUiEvent()

    /**
     * This is a plain class, so two events with identical values are still unequal unless they are
     * the same instance.
     */
    class DomainItemSelectedEvent(
        val internalId: Long,
        val columnName: String = "",
        val isDraftDomainItem: Boolean = false
    ) : AttributeEditorUiEvent()

    class DomainItemActionEvent(
        val actionId: String,
        val areDocumentsSigned: Boolean = false
    ) : AttributeEditorUiEvent()

    class DomainItemChildActionEvent(
        val actionId: String,
        val domainItemId: Long,
    ) : AttributeEditorUiEvent()

    // When a user commits a change to a column value
    class ValueChangedEvent(val columnName: String, val value: Any?) : AttributeEditorUiEvent()

    /**
     * Carries no value, unlike ValueChangedEvent, so it can only signal that the named column is
     * being edited.
     */
    class ValueChangingEvent(val columnName: String) : AttributeEditorUiEvent()

    class OnAddChildDomainItemEvent(val columnName: String, val domainItemType: String = "") :
        AttributeEditorUiEvent()

    class OnOpenExternalUrlEvent(val url: String) : AttributeEditorUiEvent()

    class BrowseFileEvent(
        val columnName: String,
        val actionTarget: DocumentActionTarget,
        val documentTreeMode: DocumentsView.DocumentTreeMode
    ) :
        AttributeEditorUiEvent()

    class UploadFileEvent(
        val documentType: DocumentAddAction, val columnName: String,
        val actionTarget: DocumentActionTarget
    ) : AttributeEditorUiEvent()

    /**
     * Carries the complete list of rows to keep, each row a map from a String key to
     * AttributeUiState, rather than the position of the deleted row.
     */
    class OnDeleteRowEvent(
        val columnName: String,
        val newListStatus: List<Map<String, AttributeUiState>>
    ) : AttributeEditorUiEvent()

    data object ManualSyncEvent : AttributeEditorUiEvent()

    data object OnDiscardDraftEvent : AttributeEditorUiEvent()

    class EnableSaveButtonEvent(val enable: Boolean) : AttributeEditorUiEvent()

    data object OnCreateNewMultiAttributeListItem : AttributeEditorUiEvent()

    /**
     * modelObjectDetails may be null, so handlers must cope with having no model object.
     */
    class OnOpen3dModelObjectDetailScreen(val modelObjectDetails: ModelObjectDetails?) :
        AttributeEditorUiEvent()

    /**
     * Unlike DomainItemSelectedEvent, this is a data class, so two events with the same internalId
     * and columnName are equal.
     */
    data class OnDeleteFormListItemEvent(
        val internalId: Long,
        val columnName: String = ""
    ) : AttributeEditorUiEvent()

    data object SaveGisFeature : AttributeEditorUiEvent()
}
