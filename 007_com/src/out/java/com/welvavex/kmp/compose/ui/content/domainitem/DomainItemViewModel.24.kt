/*
 * Holds the state of a domain item screen in several MutableStateFlows and turns UI events into
 * changes to that state. raiseEvent starts one coroutine per event in viewModelScope, records
 * analytics, and then branches on the event type. Branches change visibility flags, update the
 * selected display group or documents, save with a status chosen from the item's data, or navigate
 * using the callbacks the caller passes in. Flags such as the document picker and comment form are
 * shared by more than one branch: one branch opens them and later branches close them.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.Sequence
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.sync.cityworkssync.FORMS_RELATED_ITEM_TYPE
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.commands.CancelSyncCommandInterface
import com.welvavex.kmp.compose.ui.commands.isEbuilderBackend
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.documents.DocumentAddAction
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Implements DbClient and SyncProgressListenerInterface on top of the PreCompose ViewModel. The
 * injected cancel command is used only by the SyncCancelled branch, and the repository is used to
 * look up the organisation when saving.
 */
class DomainItemViewModel(
    private val cancelSyncCommand: CancelSyncCommandInterface,
    val globalDataRepository: GlobalDataRepositoryInterface
) : ViewModel(), DbClient, SyncProgressListenerInterface {
    /**
     * Can be read from outside but set only inside this class. When it is null, the save branch's
     * related-item-type check fails, so the status falls back to COMPLETE.
     */
    var domainItemData: DomainItemData? = null
        private set

    // a flag that the data was modified from what is loaded
    var modifiedSinceLastSaved: Boolean = false

    /**
     * Writable source for the attributes editor visibility flag; the display group branch sets it
     * to true after changing the selection.
     */
    private val _showAttributesEditorView = MutableStateFlow(false)
    /**
     * Read-only view of the editor flag.
     */
    private val showAttributesEditorView: StateFlow<Boolean> = _showAttributesEditorView.asStateFlow()

    /**
     * Becomes true when a comment is started from the add-comments menu. It becomes false again
     * when that comment is saved or cancelled from the form.
     */
    private val _showAddCommentsForm = MutableStateFlow(false)

    /**
     * Combined screen state. The display group branch reads its display groups and details header,
     * and the file branch reads its attribute map to find an attribute definition id.
     */
    val _domainItemUiState = MutableStateFlow(DomainItemUiState())

    /**
     * Starts as None, and CloseBottomSheet sets it back to None.
     */
    private val _domainItemSheetContent =
        MutableStateFlow<DomainItemSheetContent>(DomainItemSheetContent.None)

    /**
     * Copied directly from the shouldOpen value of OpenPageWithValidationError.
     */
    private val _autoScrollToPageWithValidationError = MutableStateFlow(false)

    /**
     * Set directly by the toggle event, and set back to false once a file or folder has been
     * chosen.
     */
    val _showDPDDocumentPicker = MutableStateFlow(false)

    /**
     * isLocalMode is read once, when the view model is built; nothing here updates it when
     * connectivity changes later.
     */
    val _documentsUiState = MutableStateFlow(DocumentsState(isLocalMode = connectivityUtil.isDisconnected))

    /**
     * Can be read from outside but set only inside this class. The zoom branch acts only when its
     * attribute map is present and not empty.
     */
    var featureAttributesUIState: AttributesUiState? = null
        private set

    /** Handles a domain item event in the view model scope. */
    fun raiseEvent(
        event: DomainItemEvents,
        onNavigateForResult: suspend (route: String) -> Any?,
        onNavigate: suspend (route: String) -> Unit
    ): Job {
        // Each call starts its own coroutine and returns its Job. Two events raised quickly one
        // after the other are not queued, so their work can overlap.
        return viewModelScope.launch {
            // Tracking happens before the when, so events that reach the empty else branch are
            // still recorded.
            trackAnalyticDomainItemEvent(event)
            when (event) {
                is DomainItemEvents.OnSaveAsLocalDraftEvent -> {
                    // A draft save with no changes does nothing. A draft never syncs to the server
                    // (false).
                    if (modifiedSinceLastSaved) {
                        onSaveEvent("DRAFT", false)
                    }
                }

                is DomainItemEvents.OnShowAttributesEditorViewEvent -> {
                    showAttributesEditorView(event.shouldShow)
                }

                is DomainItemEvents.OnDisplayGroupSelectedEvent -> {
                    val displayGroups =
                        _domainItemUiState.value.attributes.displayGroupList
                    val detailsHeader = _domainItemUiState.value.detailsHeader

                    // A null list gives false, so the selection goes ahead. An empty list gives
                    // true. One group with no header gives true. One group with a header gives
                    // false, because the header counts as a second page.
                    val isSinglePage = displayGroups != null && (displayGroups.isEmpty() ||
                        (displayGroups.size == 1 && detailsHeader == null))

                    // Ignore the trigger if this is the only page in the list
                    if (!isSinglePage) {
                        setSelectedDisplayGroupItem(event.selectedDisplayGroup)
                        showAttributesEditorView(true)
                    }
                }

                is DomainItemEvents.OnUpdateDisplayGroupEvent -> {
                    setSelectedDisplayGroupItem(event.selectedDisplayGroup)
                }

                is DomainItemEvents.OnSaveClickedEvent -> {
                    // Only a forms-related item that has a parent can end up as DRAFT. For
                    // example, if the parent lookup returns an item the status is COMPLETE; if it
                    // returns null the status is DRAFT. Every other item is saved as COMPLETE.
                    val status =
                        // If it is a forms related item and has a parent domain item
                        if (domainItemData?.relateditemtype == FORMS_RELATED_ITEM_TYPE &&
                            parentDomainItemId != null
                        ) {
                            // check if the parent domain item is complete
                            val parentDomainItem = domainItemRepository.findDomainItemWithCompleteStatus(parentDomainItemId)
                            // return COMPLETE if parent is complete, otherwise DRAFT
                            if (parentDomainItem != null) {
                                "COMPLETE"
                            } else {
                                "DRAFT"
                            }
                        } else {
                            // Default behavior for other cases
                            "COMPLETE"
                        }

                    // The save syncs only when an organisation exists and isEbuilderBackend
                    // returns true; if there is no organisation the save stays local. The
                    // waiting-for-sync snackbar is shown only when the event closes the screen.
                    onSaveEvent(
                        status = status,
                        syncToServer = globalDataRepository.queryOrganisation()?.isEbuilderBackend() ?: false,
                        showLoadingScreen = true,
                        showWaitingForSyncSnackbar = event.closeScreen
                    )
                }

                is DomainItemEvents.OpenPageWithValidationError -> {
                    _autoScrollToPageWithValidationError.value = event.shouldOpen
                }

                is DomainItemEvents.ToggleDPDDocumentTreeBottomSheetEvent -> {
                    _showDPDDocumentPicker.value = event.open
                }

                is DomainItemEvents.OpenFolderEvent -> {
                    openFolder(event.folderId)
                }

                is DomainItemEvents.SelectFileEvent -> {
                    // The selected column may be unset. When no attribute is found, the definition
                    // id passed on is null.
                    val selectedColumnName =
                        _documentsUiState.value.selectedFileDocumentColumnName
                    val selectedAttributeDefinitionId =
                        _domainItemUiState.value.attributes.domainItemAttributes?.get(selectedColumnName)?.attributeDefinitionId

                    // now add the selected file as an attachment
                    addNewAttachment(
                        _documentsUiState.value.selectedCommentId,
                        event.file.path ?: event.file.id,
                        event.file.name,
                        event.file.extension,
                        selectedAttributeDefinitionId,
                        event.file.id,
                        selectedColumnName = selectedColumnName
                    )

                    // track document attached to this domain item
                    trackAnalyticDomainItemEvent(
                        DomainItemEvents.AttachDocument(
                            DocumentAddAction.PROJECT_DOCUMENT,
                            event.file.path ?: event.file.id,
                            event.file.name,
                            event.file.extension,
                            event.fromQuickAction
                        )
                    )

                    // The picker closes only after the attachment has been added and tracked.
                    _showDPDDocumentPicker.value = false
                }

                is DomainItemEvents.SelectFolderEvent -> {
                    // When no column is selected, return@launch ends the coroutine early, so the
                    // field is not updated and the picker stays open.
                    val columnName =
                        _documentsUiState.value.selectedFileDocumentColumnName ?: return@launch
                    // the folder is stored in the column as "<id>|<name>"
                    updateField(columnName, "${event.folder.id}|${event.folder.name}")
                    _showDPDDocumentPicker.value = false
                }

                is DomainItemEvents.GoUpOneFolderEvent -> {
                    openParentFolder()
                }

                is DomainItemEvents.OnAddCommentsMenuEvent -> {
                    when (event.commentsEvent) {
                        is CommentsEvents.AddComment -> {
                            // The option menu is closed first. A new id is then taken from
                            // Sequence.nextVal before the form is shown, so the form starts with
                            // that id.
                            _showAddCommentsOptionMenu.value = false
                            setInitialCommentId(Sequence.nextVal)
                            _showAddCommentsForm.value = true
                            // This starts a separate coroutine in viewModelScope rather than a
                            // child coroutine, so the Job returned by raiseEvent can finish
                            // without waiting for the comment flow.
                            viewModelScope.launch {
                                runAddCommentsFlow()
                            }
                        }

                        is CommentsEvents.CancelAddComment -> _showAddCommentsOptionMenu.value = false
                        is CommentsEvents.SaveComment -> {
                        }
                    }
                }

                is DomainItemEvents.AddCommentsFormEvent -> {
                    when (event.commentsEvent) {
                        is CommentsEvents.SaveComment -> {
                            // The form is hidden before saving. The comment id comes from the
                            // event's initialId.
                            _showAddCommentsForm.value = false
                            saveComment(
                                commentText = event.commentsEvent.commentText,
                                isPrivate = event.commentsEvent.isPrivate,
                                commentId = event.commentsEvent.initialId
                            )
                        }

                        is CommentsEvents.CancelAddComment -> _showAddCommentsForm.value = false
                        is CommentsEvents.AddComment -> {
                        }
                    }
                }

                is DomainItemEvents.HideSnackBar -> {
                    resetSnackBarState()
                }

                is DomainItemEvents.SyncCancelled -> {
                    // collect() holds this event's coroutine until the cancel command's flow
                    // completes. The command receives the current sync progress state.
                    cancelSyncCommand.execute(
                        syncProgessViewState.value
                    ).collect()
                }

                is DomainItemEvents.CloseBottomSheet -> {
                    _domainItemSheetContent.value = DomainItemSheetContent.None
                }

                is DomainItemEvents.OnHierarchyGisFeatureZoomEvent -> {
                    val domainItemAttributes =
                        featureAttributesUIState?.domainItemAttributes
                    if (!domainItemAttributes.isNullOrEmpty()) {
                        // zoom to hierarchy gis feature
                        viewModelScope.launch {
                            openHierarchyGisFeature(onNavigateForResult)
                        }
                    }
                }

                is DomainItemEvents.OnHierarchyGisFeatureOpenInWebEvent -> {
                    openGisInWebApp(event.localUriHandler)
                }

                is DomainItemEvents.DuplicateDomainItemEvent -> {
                    // Duplicating needs a connection; when offline, a dialog is shown instead.
                    if (connectivityUtil.isConnected.value) {
                        // When duplicate returns null, nothing happens.
                        duplicate()?.let { domainItem ->
                            var route = "/domain-item"
                            // The route opens the copy in edit mode (isCreate=false), identified
                            // by its internalid.
                            route = route.addQueryParamToRoutePath(
                                "isCreate", "false"
                            )
                            route = route.addQueryParamToRoutePath(
                                "internalId", domainItem.internalid.toString()
                            )
                            onNavigate(route)
                        }
                    } else {
                        dialogDelegate.showCopyUnavailableDialog()
                    }
                }

                else -> {}
            }
        }
    }

}
