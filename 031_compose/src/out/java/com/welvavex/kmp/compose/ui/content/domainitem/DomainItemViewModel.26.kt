/*
 * Handles a domain item screen's user events: raiseEvent starts a coroutine in viewModelScope,
 * records an analytics event, then branches on the event type. Most branches flip private
 * MutableStateFlow flags for sheets, pickers, comment forms and validation scrolling, while others
 * save the item with a computed status, attach picked documents or navigate through the caller's
 * callbacks. The two UI state flows are read to resolve the selected file column, comment id and
 * attribute definition for attachments. modifiedSinceLastSaved gates draft saves, and
 * domainItemData and featureAttributesUIState feed the save-status and GIS zoom decisions.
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
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Within this class, cancelSyncCommand is used only by the SyncCancelled branch, and
 * globalDataRepository only supplies the organisation when saving.
 */
class DomainItemViewModel(
        private val cancelSyncCommand: CancelSyncCommandInterface,
        val globalDataRepository: GlobalDataRepositoryInterface
) : ViewModel(),
        DbClient,
        SyncProgressListenerInterface {

    /**
     * Read by the display-group branch for the attribute list and details header, and by file
     * selection to map a column label to an attribute definition id.
     */
    private val _domainItemUiState = MutableStateFlow(
            value = DomainItemUiState()
    )

    /**
     * Supplies the selected file column name and selected comment id that the file and folder
     * selection branches attach to.
     */
    private val _documentsUiState = MutableStateFlow(DocumentsState())

    /**
     * CloseBottomSheet resets this to None.
     */
    private val _domainItemSheetContent = MutableStateFlow<DomainItemSheetContent>(DomainItemSheetContent.None)

    /**
     * Mirrors the shouldOpen flag of OpenPageWithValidationError.
     */
    private val _autoScrollToPageWithValidationError = MutableStateFlow(value = false)

    /**
     * Opened or closed by the toggle event, and set back to false once a file or folder has been
     * chosen.
     */
    private val _showDPDDocumentPicker = MutableStateFlow(value = false)

    /**
     * The comment-form flags start false. showAttributesEditorView is lateinit, so it must be
     * assigned before it is read or the access throws.
     */
    private val _showAddCommentsForm = MutableStateFlow(value = false)

    /**
     * Cleared on both save and cancel of a field-type comment.
     */
    private val _showFieldTypeAddCommentsForm = MutableStateFlow(value = false)

    private lateinit var showAttributesEditorView: StateFlow<Boolean>

    /**
     * When false, OnSaveAsLocalDraftEvent saves nothing.
     */
    private var modifiedSinceLastSaved: Boolean = false

    /**
     * When null, the relateditemtype comparison in the save branch is false, so the status becomes
     * COMPLETE.
     */
    var domainItemData: DomainItemData? = null
        private set

    /**
     * A null state or empty attributes stops the GIS zoom branch from navigating.
     */
    var featureAttributesUIState: AttributesUiState? = null
        private set

    /**
     * Each call launches a separate coroutine and returns its Job. Every event is tracked for
     * analytics before dispatch, including those that fall through to the empty else branch.
     */
    fun raiseEvent(event: DomainItemEvents,
                   onNavigateForResult: suspend (route: String) -> Any?,
                   onNavigate: suspend (route: String) -> Unit) = viewModelScope.launch {

        trackAnalyticDomainItemEvent(event)

        when (event) {
            is DomainItemEvents.OnSaveAsLocalDraftEvent -> {
                if (modifiedSinceLastSaved) {
                    onSaveEvent(
                            status = "DRAFT",
                            shouldCorrectionsBeVisibleOnPrint = false
                    )
                }
            }

            is DomainItemEvents.OnShowAttributesEditorViewEvent -> showAttributesEditorView(event.shouldShow)
            is DomainItemEvents.OnDisplayGroupSelectedEvent -> {
                val displayGroupList = _domainItemUiState.value.attributes.displayGroupList
                val detailsHeader = _domainItemUiState.value.detailsHeader
                // Examples: a null list gives true; an empty list gives false; one group with a
                // null header gives false; two groups give true.
                val canShowDisplayGroup = when {
                    displayGroupList == null -> true
                    displayGroupList.isEmpty() -> false //short circuit if displayGroupList is empty
                    displayGroupList.size == 1 && detailsHeader == null -> false
                    else -> true
                }
                if (canShowDisplayGroup) {
                    // The group is selected before the editor opens, so the editor shows the
                    // chosen group.
                    setSelectedDisplayGroupItem(event.selectedDisplayGroup)
                    showAttributesEditorView(true)
                }
            }

            is DomainItemEvents.OnUpdateDisplayGroupEvent -> setSelectedDisplayGroupItem(event.selectedDisplayGroup)
            is DomainItemEvents.OnSaveClickedEvent -> {
                // Forms stay drafts until their parent item is complete
                val updatedDomainItemStatus = when {
                    // Example: a form item with a parent id whose parent is found with complete
                    // status saves as COMPLETE, and if the parent is not found it saves as DRAFT.
                    // Non-form items, or a null parentDomainItemId, save as COMPLETE.
                    domainItemData?.relateditemtype == FORMS_RELATED_ITEM_TYPE && parentDomainItemId != null -> {
                        val parentDomainItem = domainItemRepository.findDomainItemWithCompleteStatus(parentDomainItemId)
                        if (parentDomainItem != null) {
                            "COMPLETE"
                        } else {
                            "DRAFT"
                        }
                    }

                    else -> "COMPLETE"
                }
                // A null organisation makes corrections hidden on print.
                val organisation = globalDataRepository.queryOrganisation()
                onSaveEvent(
                        status = updatedDomainItemStatus,
                        shouldCorrectionsBeVisibleOnPrint = organisation != null && isEbuilderBackend(organisation),
                        shouldNavigateBackOnSave = event.closeScreen,
                        showProrataPopup = true
                )
            }

            is DomainItemEvents.OpenPageWithValidationError -> {
                _autoScrollToPageWithValidationError.value = event.shouldOpen
            }

            is DomainItemEvents.ToggleDPDDocumentTreeBottomSheetEvent -> {
                _showDPDDocumentPicker.value = event.open
            }

            is DomainItemEvents.OpenFolderEvent -> openFolder(event.folderId)

            is DomainItemEvents.SelectFileEvent -> {
                val fileFieldLabel =
                    _documentsUiState.value.selectedFileDocumentColumnName
                // If no attribute matches the label, or the label is null, the definition id is
                // null.
                val columnDefinitionId =
                    _domainItemUiState.value.attributes.domainItemAttributes?.get(
                        fileFieldLabel
                    )?.attributeDefinitionId
                val selectedCommentId =
                    _documentsUiState.value.selectedCommentId
                addNewAttachment(
                        commentId = selectedCommentId,
                        file = event.file.path ?: event.file.id,
                        fileName = event.file.name,
                        fileExtension = event.file.extension,
                        columnDefinitionId = columnDefinitionId,
                        resourceReferenceKey = event.file.id,
                        columnName = fileFieldLabel
                )

                // A second, attachment-specific analytics event tags the file as a project
                // document and carries the quick-action flag.
                trackAnalyticDomainItemEvent(DomainItemEvents.AttachDocument(DocumentAddAction.PROJECT_DOCUMENT,event.file.path ?: event.file.id,event.file.name,event.file.extension,event.fromQuickAction))

                _showDPDDocumentPicker.value = false
            }

            is DomainItemEvents.SelectFolderEvent -> {
                // With no selected file column, the return ends the coroutine and the picker stays
                // open.
                val fileFieldLabel = _documentsUiState.value.selectedFileDocumentColumnName ?: return@launch
                // The folder id and name are joined with a pipe, so id 12 named "Plans" is stored
                // as "12|Plans".
                val folderPathAndId = "${event.folder.id}|${event.folder.name}"
                updateField(fileFieldLabel, folderPathAndId)
                _showDPDDocumentPicker.value = false
            }

            is DomainItemEvents.GoUpOneFolderEvent -> {
                openParentFolder()
            }

            is DomainItemEvents.OnAddCommentsMenuEvent -> {
                when (event.commentsEvent) {
                    is CommentsEvents.CancelAddComment -> {
                        _showAddCommentsOptionMenu.value = false
                    }
                    is CommentsEvents.AddComment -> {
                        _showAddCommentsOptionMenu.value = false
                        // A fresh id from Sequence.nextVal is set before the form shows. The draft
                        // is added in a child coroutine, so this coroutine does not wait for it.
                        setInitialCommentId(Sequence.nextVal)
                        _showAddCommentsForm.value = true
                        viewModelScope.launch {
                            addCommentDraft(this@DomainItemViewModel)
                        }
                    }

                    is CommentsEvents.SaveComment -> {}
                }
            }

            is DomainItemEvents.AddCommentsFormEvent -> {
                when (event.commentsEvent) {
                    is CommentsEvents.AddComment -> {}
                    is CommentsEvents.SaveComment -> {
                        // The form is hidden before the save runs.
                        _showAddCommentsForm.value = false
                        saveComment(
                                event.commentsEvent.commentText,
                                event.commentsEvent.isPrivate,
                                initialId = event.commentsEvent.initialId
                        )
                    }
                    is CommentsEvents.CancelAddComment -> {
                        _showAddCommentsForm.value = false
                    }
                }
            }

            is DomainItemEvents.AddFieldTypeCommentsFormEvent -> {
                when (event.commentsEvent) {
                    is FieldTypeCommentsEvents.AddComment -> {}
                    is FieldTypeCommentsEvents.SaveComment -> {
                        _showFieldTypeAddCommentsForm.value = false
                        saveFieldTypeComment(
                                event.commentsEvent.commentText,
                                isPublic = event.commentsEvent.isPublic
                        )
                    }
                    is FieldTypeCommentsEvents.CancelAddComment -> {
                        _showFieldTypeAddCommentsForm.value = false
                    }
                }
            }

            is DomainItemEvents.HideSnackBar -> {
                resetSnackBarState()
            }

            is DomainItemEvents.SyncCancelled -> {
                // collect() suspends until the cancel flow completes, and the values it emits are
                // discarded.
                cancelSyncCommand.execute(syncProgessViewState.value).collect()
            }

            is DomainItemEvents.CloseBottomSheet -> _domainItemSheetContent.value = DomainItemSheetContent.None

            is DomainItemEvents.OnHierarchyGisFeatureZoomEvent -> {
                val domainItemAttributes = featureAttributesUIState?.domainItemAttributes
                // Zoom is launched in its own coroutine, and only when the feature has at least
                // one attribute.
                if (domainItemAttributes.isNullOrEmpty().not()) {
                    viewModelScope.launch {
                        navigateToGisFeatureZoom(this@DomainItemViewModel, onNavigateForResult)
                    }
                }
            }

            is DomainItemEvents.OnHierarchyGisFeatureOpenInWebEvent -> {
                openGisInWebApp(event.localUriHandler)
            }

            is DomainItemEvents.DuplicateDomainItemEvent -> {
                // Connectivity is checked when the event arrives; when offline, a dialog explains
                // that copying is unavailable.
                if (connectivityUtil.isConnected.value) {
                    // A null result from duplicate() skips navigation. Otherwise the copy opens in
                    // edit mode, with isCreate set to false and its internalid added as a query
                    // parameter.
                    duplicate()?.let {
                        val route = "/domain-item".addQueryParamToRoutePath("isCreate", "false")
                                .addQueryParamToRoutePath("internalId", "${it.internalid}")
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
