/*
 * Defines every event a domain item screen can raise as one sealed hierarchy, so a `when` over
 * DomainItemEvents can be checked for exhaustiveness. Events without data are data objects with a
 * single instance; events carrying values are data classes whose equality and copy follow their
 * constructor fields.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.platform.UriHandler
import com.welvavex.data.model.File
import com.welvavex.data.model.Folder
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction

sealed class DomainItemEvents {
    data object OnSaveAsLocalDraftEvent : DomainItemEvents()
    data class OnShowAttributesEditorViewEvent(val shouldShow: Boolean) : DomainItemEvents()
    data class OnDisplayGroupSelectedEvent(val selectedDisplayGroup: DisplayGroupsDisplayItem) :
        DomainItemEvents()

    data class OnUpdateDisplayGroupEvent(val selectedDisplayGroup: DisplayGroupsDisplayItem) :
        DomainItemEvents()

    /**
     * closeScreen defaults to false, so a bare OnSaveClickedEvent() equals
     * OnSaveClickedEvent(closeScreen = false).
     */
    data class OnSaveClickedEvent(val closeScreen: Boolean = false) : DomainItemEvents()
    data class OpenPageWithValidationError(val shouldOpen: Boolean) : DomainItemEvents()
    data class ToggleDPDDocumentTreeBottomSheetEvent(val open: Boolean) : DomainItemEvents()
    data class OpenFolderEvent(val folderId: String) : DomainItemEvents()
    /**
     * fromQuickAction defaults to false, so two events for the same File but different origins are
     * unequal.
     */
    data class SelectFileEvent(val file: File, val fromQuickAction: Boolean = false) : DomainItemEvents()
    data class SelectFolderEvent(val folder: Folder) : DomainItemEvents()
    data object GoUpOneFolderEvent : DomainItemEvents()
    /**
     * This and AddCommentsFormEvent wrap the same CommentsEvents payload; only the wrapping type
     * tells them apart.
     */
    data class OnAddCommentsMenuEvent(val commentsEvent: CommentsEvents) : DomainItemEvents()
    data class AddCommentsFormEvent(val commentsEvent: CommentsEvents) : DomainItemEvents()
    data object OnHierarchyGisFeatureZoomEvent : DomainItemEvents()
    /**
     * Carries the UriHandler object itself, so equality of two such events rests on that handler's
     * own equals.
     */
    data class OnHierarchyGisFeatureOpenInWebEvent(val localUriHandler: UriHandler) : DomainItemEvents()
    data object HideSnackBar : DomainItemEvents()
    data object SyncCancelled : DomainItemEvents()
    data object CloseBottomSheet : DomainItemEvents()
    /**
     * The index is taken as given; nothing here checks its range.
     */
    data class SetNonDisplayGroupErrorFieldScrollIndex(val index: Int) : DomainItemEvents()
    data object DuplicateDomainItemEvent : DomainItemEvents()
    data object OnAdvanceLocateEvent : DomainItemEvents()
    data object OnOpenInWeb : DomainItemEvents()
    data object OnBackDisplayGroupNavigationEvent : DomainItemEvents()
    data object OnNextDisplayGroupNavigationEvent : DomainItemEvents()
    data object OnOpenDisplayGroupNavigationEvent : DomainItemEvents()
    /**
     * Only fromQuickAction has a default; the other four fields must be supplied on every attach.
     */
    data class AttachDocument(
        val action: DocumentAddAction,
        val filePath: String,
        val fileName: String,
        val extension: String,
        val fromQuickAction: Boolean = false,
    ) : DomainItemEvents()
}
