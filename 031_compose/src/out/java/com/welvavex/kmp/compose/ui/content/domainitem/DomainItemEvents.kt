/*
 * Defines the closed set of events that domain item content can raise. Each event is either a data
 * object with no payload or a data class that carries the values the event needs. Because the
 * hierarchy is sealed, a Kotlin when over DomainItemEvents can be exhaustive without an else
 * branch, so adding a subclass makes every such when fail to compile until it handles the new
 * case.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.platform.UriHandler
import com.welvavex.data.model.File
import com.welvavex.data.model.Folder
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import tables.workflow.DomainItemType

/**
 * Each subclass is either a data object, which is a singleton, or a data class whose equals and
 * hashCode cover every constructor property.
 */
sealed class DomainItemEvents{

    data object OnSaveAsLocalDraftEvent : DomainItemEvents()

    data class OnShowAttributesEditorViewEvent(
        val shouldShow: Boolean
    ) : DomainItemEvents()

    data class OnDisplayGroupSelectedEvent(
        val selectedDisplayGroup: DisplayGroupsDisplayItem
    ) : DomainItemEvents()

    data class OnUpdateDisplayGroupEvent(
        val selectedDisplayGroup: DisplayGroupsDisplayItem
    ) : DomainItemEvents()

    data class OnSaveClickedEvent(
        val closeScreen: Boolean = false
    ) : DomainItemEvents()

    /**
     * domainItemType is nullable, so any consumer must handle a saved event that carries no type.
     */
    data class OnDomainItemSaved(
        val domainItemType: DomainItemType?,
        val isCreate : Boolean
    ) : DomainItemEvents()

    data class OpenPageWithValidationError(val shouldOpen : Boolean) : DomainItemEvents()

    data class ToggleDPDDocumentTreeBottomSheetEvent(val open: Boolean) : DomainItemEvents()

    data class OpenFolderEvent(val folderId: String) : DomainItemEvents()

    /**
     * fromQuickAction defaults to false, and two SelectFileEvent values with the same file but
     * different flags are not equal.
     */
    data class SelectFileEvent(
        val file: File,
        val fromQuickAction: Boolean = false
    ) : DomainItemEvents()

    data class SelectFolderEvent(val folder: Folder) : DomainItemEvents()

    data object GoUpOneFolderEvent : DomainItemEvents()

    data class OnAddCommentsMenuEvent(val commentsEvent: CommentsEvents) : DomainItemEvents()

    data class AddCommentsFormEvent(val commentsEvent: CommentsEvents) : DomainItemEvents()

    data class AddFieldTypeCommentsFormEvent(val commentsEvent: FieldTypeCommentsEvents) : DomainItemEvents()

    data object OnHierarchyGisFeatureZoomEvent : DomainItemEvents()

    /**
     * The UriHandler takes part in this data class's equality, so events holding different handler
     * instances compare unequal unless the handler type overrides equals.
     */
    data class OnHierarchyGisFeatureOpenInWebEvent(val localUriHandler: UriHandler) : DomainItemEvents()

    data object HideSnackBar : DomainItemEvents()

    data object SyncCancelled: DomainItemEvents()

    data object CloseBottomSheet : DomainItemEvents()

    data class SetNonDisplayGroupErrorFieldScrollIndex(val index: Int) : DomainItemEvents()

    data object DuplicateDomainItemEvent : DomainItemEvents()

    data object OnAdvanceLocateEvent : DomainItemEvents()

    data object OnOpenInWeb : DomainItemEvents()

    data object OnBackDisplayGroupNavigationEvent : DomainItemEvents()

    data object OnNextDisplayGroupNavigationEvent : DomainItemEvents()

    data object OnOpenDisplayGroupNavigationEvent : DomainItemEvents()

    /**
     * Every string is required, and only fromQuickAction has a default, false.
     */
    data class AttachDocument(
        val action: DocumentAddAction,
        val filePath: String,
        val fileName: String,
        val extension: String,
        val fromQuickAction: Boolean = false
    ) : DomainItemEvents()

    /**
     * oldValue and newValue both default to null, so an event can name the changed column without
     * stating either value.
     */
    data class OnAttributeValueChanged(
        val columnName: String,
        val oldValue: String? = null,
        val newValue: String? = null
    ) : DomainItemEvents()

    data class OnRelatedDomainItemSelected(val columnName: String) : DomainItemEvents()

}
