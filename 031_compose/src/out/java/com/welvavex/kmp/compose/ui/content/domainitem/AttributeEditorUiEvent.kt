package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.ui.common.typeviews.signature.SignatureAttachmentDisplayItem
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeAction
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import com.welvavex.kmp.compose.ui.content.script.models.ScriptData
import com.welvavex.trimbleconnect.api.models.ModelObjectDetails

/**
 * Sealed, so every subclass lives in this file and a `when` used as an expression over these
 * events must list each one; adding an event forces a new branch there. Plain classes compare by
 * identity and data classes by field values, so two equal-field data events count as equal if
 * anything downstream drops repeated values.
 */
sealed class AttributeEditorUiEvent {

    // Event for a value change
    class ValueChangedEvent(val columnName: String, val value: Any?) : AttributeEditorUiEvent()

    // Data object for intent to save feature
    data object SaveGisFeature : AttributeEditorUiEvent()

    // Intent fired when a domain item is selected.
    class DomainItemSelectedEvent(
        val internalId: Long,
        val columnName: String = "",
        val isDraftDomainItem: Boolean = false
    ) : AttributeEditorUiEvent()

    /**
     * areDocumentsSigned defaults to false when the caller does not pass it.
     */
    class DomainItemActionEvent(
        val actionId: String,
        val areDocumentsSigned: Boolean = false
    ) : AttributeEditorUiEvent()

    /**
     * Unlike DomainItemActionEvent, this targets a child item through domainItemId.
     */
    class DomainItemChildActionEvent(
        val actionId: String,
        val domainItemId: Long
    ) : AttributeEditorUiEvent()

    // Intent to add an attachment to a specific field.
    class AddFieldSpecificAttachmentEvent(
        val columnName: String? = null,
        val attributeDefinitionId: String
    ) : AttributeEditorUiEvent()

    // Intent to view attachments.
    class ViewAttachmentClickEvent(
        val columnName: String,
        val attributeDefinitionId: String
    ) : AttributeEditorUiEvent()

    // Intent to perform Calculate and fill.
    class CalculateAndFillButtonClickEvent(val columnName: String) : AttributeEditorUiEvent()

    //Intent to Capture Gps widget
    class CaptureGpsEvent(val columnName: String) :
        AttributeEditorUiEvent() // Event for capture element from widget.

    //Intent to Capture Gps Streaming widget
    class CaptureGpsStreamEvent(val columnName: String) :
        AttributeEditorUiEvent() // Event for capture element from widget.

    //Intent to Capture Gps Streaming Polygon widget
    class CaptureGpsPolygonStreamEvent(val columnName: String) :
        AttributeEditorUiEvent() // Event for capture element from widget.

    // Event to draw geometry for a column.
    class DrawGeometryEvent(val columnName: String) : AttributeEditorUiEvent()

    // Event to clear geometry for a column.
    class ClearGeometryEvent(val columnName: String) : AttributeEditorUiEvent()

    // Intent to download a signature attachment.
    class DownloadSignatureAttachment(val signatureAttachment: SignatureAttachmentDisplayItem) :
        AttributeEditorUiEvent()

    // Intent to handle signature save operation
    class OnSaveSignature(
        val columnName: String,
        val signatureBitmap: ImageBitmap,
        val isUpdate: Boolean = false
    ) : AttributeEditorUiEvent()

    // Intent to handle signature delete operation
    class OnDeleteSignature(val displayItem: SignatureAttachmentDisplayItem) :
        AttributeEditorUiEvent()

    // Intent to handle view signature operation
    class ViewSignatureAttachment(val displayItem: SignatureAttachmentDisplayItem) :
        AttributeEditorUiEvent()

    /** Intent will be fired while we click on Add Asset Option. */
    data object OnAddAssetEvent : AttributeEditorUiEvent()

    /** Intent will be fired while we click on the delete option of an Asset **/
    class OnDeleteAssetEvent(val assetUrl: String?) : AttributeEditorUiEvent()

    /** Intent will be fired when user click on ViewOnMap option of Asset **/
    class OnAssetViewOnMapEvent(val assetUrl: String?) : AttributeEditorUiEvent()

    /** Intent will be fired when user click on ViewAll option of Asset **/
    data class OnAssetViewAllOnMapEvent(
        val attributeId: String? = null,
        val selectedChildDomainItemIds: List<Long> = emptyList<Long>()
    ) : AttributeEditorUiEvent()

    /** Intent will be fired when user click on ViewOnMap option **/
    data class OnViewOnMapEvent(
        val attributeId: String? = null,
        val selectedDomainItemId: Long? = null,
        val description: String
    ) : AttributeEditorUiEvent()

    /** Intent fired when user clicks the 'Map Capture' button. **/
    data class OnMapCaptureEvent(
        val attributeDefinitionId: String? = null,
        val actionTarget: DocumentActionTarget
    ) : AttributeEditorUiEvent()


    /** Intent will be fired when user click on AdvanceLocate option **/
    data object OnAdvanceLocateEvent : AttributeEditorUiEvent()

    /** Intent will be fired when user click on create Activity option **/
    data class OnCreateRelatedActivityEvent(
        val classificationId: String? = null,
        val onQuickActionClick: (QuickActionItems) -> Unit
    ) : AttributeEditorUiEvent()

    /** Intent to open map in domain item context **/
    data object OnViewMapInDomainItemContextEvent : AttributeEditorUiEvent()

    /** Intent will be fired while we click on Direction Option. */
    data object OnDirectionEvent : AttributeEditorUiEvent()

    /** Intent to get directions to the selected asset **/
    data class OnAssetDirectionEvent(val domainItemId: Long) : AttributeEditorUiEvent()

    /** Event fired when view details is clicked for assets **/
    class OnViewAssetDetailsEvent(val assetUrl: String) : AttributeEditorUiEvent()

    /**
     * Carries only the column name, with no value, unlike ValueChangedEvent.
     */
    class ValueChangingEvent(val columnName: String) : AttributeEditorUiEvent()

    /** Intent for new child  domain item. **/
    class OnAddChildDomainItemEvent(
        val columnName: String,
        val domainItemType: String = ""
    ) : AttributeEditorUiEvent()

    /**
     * The url is passed as given, with no parsing here.
     */
    class OnOpenExternalUrlEvent(val url: String) : AttributeEditorUiEvent()

    /** Intent to browse for a file. */
    class BrowseFileEvent(
        val columnName: String,
        val actionTarget: DocumentActionTarget,
        val documentTreeMode: DocumentsView.DocumentTreeMode
    ) : AttributeEditorUiEvent()

    /** Intent to upload a file. */
    class UploadFileEvent(
        val documentType: DocumentAddAction,
        val columnName: String,
        val actionTarget: DocumentActionTarget,
    ) : AttributeEditorUiEvent()

    /**
     * Carries the whole row list as it should look after the delete rather than an index. A null
     * title or message leaves those dialog fields unset.
     */
    class OnDeleteRowEvent(
        val columnName: String,
        val newListStatus: List<MutableMap<String, AttributeUiState>>,
        val title: String? = null, // Title to show in a confirmation dialog if needed
        val message: String? = null // Message to show in a confirmation dialog if needed
    ) : AttributeEditorUiEvent()

    /**
     * A data object has one instance, so every manual sync request compares equal.
     */
    data object ManualSyncEvent : AttributeEditorUiEvent()

    /**
     * A single shared instance with no payload, so it applies to the current draft.
     */
    data object OnDiscardDraftEvent : AttributeEditorUiEvent()

    /**
     * One event type covers both enabling and disabling, chosen by enable.
     */
    class EnableSaveButtonEvent(val enable: Boolean) : AttributeEditorUiEvent()

    /**
     * The flag decides whether the new comment gets a public or private choice.
     */
    data class AddNewCommentToListEvent(val commentPublicPrivateEnabled: Boolean) :
        AttributeEditorUiEvent()

    /**
     * Being a data class, equality compares the attribute map's contents, not the map instance.
     */
    data class OnCreateNewMultiAttributeListItem(val attributes: Map<String, AttributeUiState>) :
        AttributeEditorUiEvent()

    /** Intent to open the 3D detail screen of a ModelObject. **/
    class OnOpen3dModelObjectDetailScreen(val modelObjectDetails: ModelObjectDetails?) :
        AttributeEditorUiEvent()

    /**
     * columnName defaults to an empty string when the list item is not tied to a named column.
     */
    data class OnDeleteFormListItemEvent(
        val internalId: Long,
        val columnName: String = ""
    ) : AttributeEditorUiEvent()

    /**
     * Without an explicit action, a scan uses BarcodeAction.BARCODE.
     */
    data class OnBarcodeScanClickedEvent(
        val columnName: String,
        val barcodeAction: BarcodeAction = BarcodeAction.BARCODE
    ) : AttributeEditorUiEvent()

    /**
     * isCreate tells the handler whether the script runs for a new item or an existing one.
     */
    data class ScriptTriggerButtonClickEvent(
        val columnName: String,
        val trigger: ScriptData.Trigger,
        val isCreate: Boolean
    ) : AttributeEditorUiEvent()

    /**
     * Pairs the column with the multi-select state to apply to it.
     */
    data class MultiSelectModeToggleEvent(
        val columnName: String, val multiSelectUiState: MultiSelectUiState
    ) : AttributeEditorUiEvent()

    /**
     * Identifies one checkbox by column plus domain item id, since the same id can appear under
     * different columns.
     */
    data class MultiSelectCheckBoxToggleEvent(
        val columnName: String, val domainItemId: Long
    ) : AttributeEditorUiEvent()

    /**
     * Has the same fields as RemoveAssetFromDomainItemEvent, so a confirmation can re-emit the
     * same column and ids unchanged.
     */
    data class ShowRemoveAssetFromDomainItemDialogEvent(
        val columnName: String,
        val domainItemIds: List<Long>
    ) : AttributeEditorUiEvent()

    /**
     * Acts on every id in domainItemIds for the given column. With an empty list, no ids are
     * named.
     */
    data class RemoveAssetFromDomainItemEvent(
        val columnName: String,
        val domainItemIds: List<Long>
    ) : AttributeEditorUiEvent()

    /** Intent to show a Snackbar **/
    data class ShowSnackbarEvent(
        val message: String, val type: SnackbarType
    ) : AttributeEditorUiEvent()

}
