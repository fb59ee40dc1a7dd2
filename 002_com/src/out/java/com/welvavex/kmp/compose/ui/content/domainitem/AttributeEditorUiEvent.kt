/*
 * Defines the closed set of events that the attribute editor UI can emit. Each subclass carries
 * the data its handler needs, such as a column name, ids, files, bitmaps or callbacks. Because the
 * hierarchy is sealed, a `when` over these events can be checked as exhaustive.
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
 * Payload-free events are data objects. Events with fields are mostly plain classes, which compare
 * by identity, so two events built from the same arguments are not equal; the data classes compare
 * by field values.
 */
sealed class AttributeEditorUiEvent {

    /**
     * The value is typed Any?, so the event puts no limit on its type, and null is allowed; the
     * receiver has to interpret it per column.
     */
    class ValueChangedEvent(val columnName: String, val value: Any?) : AttributeEditorUiEvent()

    data object SaveGisFeature : AttributeEditorUiEvent()

    /**
     * If they are omitted, columnName defaults to an empty string and isDraftDomainItem to false,
     * so only internalId is required.
     */
    class DomainItemSelectedEvent(
        val internalId : Long,
        val columnName: String = "",
        val isDraftDomainItem: Boolean = false,
    ) : AttributeEditorUiEvent()

    class DomainItemActionEvent(val actionId: String) : AttributeEditorUiEvent()

    class DomainItemChildActionEvent(val actionId: String, val domainItemId: Long) : AttributeEditorUiEvent()

    /**
     * A call that leaves out the defaulted nullable columnName must pass attributeDefinitionId by
     * name, because it is declared after the defaulted parameter.
     */
    class AddFieldSpecificAttachmentEvent(
        val columnName: String? = null,
        val attributeDefinitionId: String,

        ) : AttributeEditorUiEvent()

    class ViewAttachmentClickEvent(val columnName: String,
                                   val attributeDefinitionId: String
                                   ) : AttributeEditorUiEvent()

    class CalculateAndFillButtonClickEvent(val columnName: String) : AttributeEditorUiEvent()

    /**
     * This event and the four geometry events below carry only a column name.
     */
    class CaptureGpsEvent(val columnName: String) : AttributeEditorUiEvent()
    class CaptureGpsStreamEvent(val columnName: String) : AttributeEditorUiEvent()
    class CaptureGpsPolygonStreamEvent(val columnName: String) : AttributeEditorUiEvent()
    class DrawGeometryEvent(val columnName: String) : AttributeEditorUiEvent()
    class ClearGeometryEvent(val columnName: String) : AttributeEditorUiEvent()


    class DownloadSignatureAttachment(val signatureLabel : String) : AttributeEditorUiEvent()

    /**
     * The event carries a Compose MutableState, so whoever handles it can write the dialog flag
     * and trigger recomposition in the composable that owns the state.
     */
    class OnSignatureItemClick(val signatureLabel: String,  val showSignatureDialog : MutableState<Boolean>) : AttributeEditorUiEvent()

    class OnSignatureSelected(val selectedSignatureLabel: String) : AttributeEditorUiEvent()

    /**
     * The signature image travels in the event as an ImageBitmap, together with its column and
     * label.
     */
    class OnSaveSignature(val columnName: String, val signatureBitmap: ImageBitmap, val signatureLabel: String) : AttributeEditorUiEvent()

    data object OnAddAssetEvent : AttributeEditorUiEvent()
    class OnDeleteAssetEvent(val assetUrl: String?) : AttributeEditorUiEvent()
    class OnAssetViewOnMapEvent(val assetUrl: String?) : AttributeEditorUiEvent()
    /**
     * Both this and OnViewOnMapEvent below are data classes with nullable ids that default to
     * null; description is the only required field there.
     */
    data class OnAssetViewAllOnMapEvent(val attributeId: String? = null) : AttributeEditorUiEvent()
    data class OnViewOnMapEvent(
        val attributeId: String? = null,
        val selectedDomainItemId: Long? = null,
        val description: String

    ) : AttributeEditorUiEvent()
    data class OnMapCaptureEvent(
        val attributeDefinitionId: String? = null,
        val actionTarget: DocumentActionTarget
    ) : AttributeEditorUiEvent()

    data object OnAdvanceLocateEvent : AttributeEditorUiEvent()

    /**
     * Equality on this data class includes the lambda field, so events built with different
     * callback instances compare as unequal.
     */
    data class OnCreateRelatedActivityEvent(
        val classificationId: String? = null,
        val onQuickActionClick:  (QuickActionItems) -> Unit,
    ) : AttributeEditorUiEvent()

    data object OnViewMapInDomainItemContextEvent : AttributeEditorUiEvent()

    data object OnDirectionEvent : AttributeEditorUiEvent()
    data class OnAssetDirectionEvent( val domainItemId: Long) : AttributeEditorUiEvent()
    class OnViewAssetDetailsEvent(val assetUrl: String) : AttributeEditorUiEvent()
    class ValueChangingEvent(val columnName: String) : AttributeEditorUiEvent()

    class OnAddChildDomainItemEvent(val columnName : String) : AttributeEditorUiEvent()

    class OnOpenExternalUrlEvent(val url: String) : AttributeEditorUiEvent()

    class BrowseFileEvent(
        val columnName: String,
        val actionTarget: DocumentActionTarget,
        val documentTreeMode: DocumentsView.DocumentTreeMode
    ) : AttributeEditorUiEvent()

    class UploadFileEvent(
        val documentType: DocumentAddAction,
        val columnName: String,
        val actionTarget: DocumentActionTarget
    ) : AttributeEditorUiEvent()

    /**
     * The event carries the whole list of rows, each a map from string key to AttributeUiState,
     * rather than a row index.
     */
    class OnDeleteRowEvent(
        val columnName: String,
        val newListStatus: List<Map<String, AttributeUiState>>,
    ) : AttributeEditorUiEvent()

    data object ManualSyncEvent : AttributeEditorUiEvent()

    data object OnDiscardDraftEvent : AttributeEditorUiEvent()
    class EnableSaveButtonEvent(val enable: Boolean) : AttributeEditorUiEvent()

    data object OnCreateNewMultiAttributeListItem : AttributeEditorUiEvent()
    /**
     * The details may be null, so the handler must cope with a missing model object.
     */
    class OnOpen3dModelObjectDetailScreen(
        val modelObjectDetails: ModelObjectDetails?
    ):AttributeEditorUiEvent()

}
