/*
 * Routes each DomainItemEvents case to the view model. Every event is first passed to analytics
 * tracking, then one when branch updates UI state flows, saves the item, edits attachments or
 * comments, or navigates. The caller supplies the navigation callbacks: onNavigate is used only
 * after duplicating, and onNavigateForResult only for the GIS feature zoom. Sync cancellation is
 * collected inline, so the call suspends until that flow completes, while comment-form setup and
 * the GIS zoom are launched in viewModelScope and run after the handler returns.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.Sequence
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.commands.isEbuilderBackend
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents.*
import moe.tlaster.precompose.viewmodel.viewModelScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

internal suspend fun DomainItemViewModel.raiseEvent(
    event: DomainItemEvents,
    onNavigateForResult: suspend (String) -> Any,
    onNavigate: suspend (String) -> Unit,
) {
    trackAnalyticDomainItemEvent(event, analytics)
    when (event) {
        is OnSaveAsLocalDraftEvent -> {
            // A draft is saved only when the modified flag is set; otherwise this event does
            // nothing beyond tracking.
            if (modifiedSinceLastSaved) onSaveEvent(saveType = "DRAFT", isEbuilder = false)
        }

        is OnShowAttributesEditorViewEvent -> {
            showAttributesEditorView(event.shouldShow)
        }

        is OnDisplayGroupSelectedEvent -> {

            // Selecting a display group also opens the attributes editor, while
            // OnUpdateDisplayGroupEvent below only changes the selection.
            setSelectedDisplayGroupItem(event.selectedDisplayGroup)
            showAttributesEditorView(true)
        }

        is OnUpdateDisplayGroupEvent -> {
            setSelectedDisplayGroupItem(event.selectedDisplayGroup)
        }

        is OnSaveDomainItemEvent -> {
            val closeScreen = event.closeScreen
            val organisation = globalDataRepository.queryOrganisation()
            // With no organisation, isEbuilder stays null and falls back to false in the save
            // call.
            val isEbuilder = organisation?.let { org ->
                isEbuilderBackend(org)
            }

            onSaveEvent(isEbuilder = isEbuilder ?: false, closeScreen = closeScreen)
        }

        is OpenPageWithValidationError -> {
            _autoScrollToPageWithValidationError.value = event.shouldOpen
        }

        is ToggleDPDDocumentTreeBottomSheetEvent -> {
            _showDPDDocumentPicker.value = event.open
        }

        is OpenFolderEvent -> {
            openFolder(event.folderId)
        }

        is SelectFileEvent -> {
            // The column picked earlier in the documents state decides which attribute gets the
            // file; if no attribute matches it, attributeDefinitionId is null and is passed on as
            // null.
            val columnName = _documentsUiState.value.selectedFileDocumentColumnName
            val attributeDefinitionId =
                _domainItemUiState.value.attributes.domainItemAttributes?.get(columnName)?.attributeDefinitionId
            val commentId = _documentsUiState.value.selectedCommentId
            // The file path is stored when present, and the file id is used only when the path is
            // null.
            val value = event.file.path ?: event.file.id
            addNewAttachment(
                commentId,
                value,
                event.file.name,
                event.file.extension,
                attributeDefinitionId,
                event.file.id,
                columnName = columnName
            )
            // The picker closes only after the attachment has been added.
            _showDPDDocumentPicker.value = false
        }

        is SelectFolderEvent -> {
            val columnName = _documentsUiState.value.selectedFileDocumentColumnName
            // The selected column name is used as the field key; with no column selected, nothing
            // is updated and the picker stays open. The stored value joins folder id and name with
            // a pipe, e.g. id 12 and name Reports give "12|Reports".
            columnName?.let { attributeDefinitionId ->
                updateField(
                    attributeDefinitionId,
                    "${event.folder.id}|${event.folder.name}",
                )
                _showDPDDocumentPicker.value = false
            }
        }

        is GoUpOneFolderEvent -> {
            openParentFolder()
        }

        is OnAddCommentsMenuEvent -> {
            when (val commentsEvent = event.commentsEvent) {
                is CommentsEvents.AddComment -> {
                    _showAddCommentsOptionMenu.value = false
                    // Each time the form opens, it gets a new id from Sequence.nextVal before it
                    // is shown.
                    initialCommentId = Sequence.nextVal
                    _showAddCommentsForm.value = true
                    // Form setup is launched rather than awaited, so the form becomes visible
                    // before its initialisation finishes.
                    viewModelScope.launch {
                        initAddCommentsForm()
                    }
                }

                is CommentsEvents.CancelAddComment -> {
                    _showAddCommentsOptionMenu.value = false
                }

                is CommentsEvents.SaveComment -> {}
            }
        }

        is AddCommentsFormEvent -> {
            when (val commentsEvent = event.commentsEvent) {
                is CommentsEvents.AddComment -> {}
                is CommentsEvents.CancelAddComment -> {
                    _showAddCommentsForm.value = false
                }

                is CommentsEvents.SaveComment -> {
                    // The form is hidden first, then the comment is saved with the text, privacy
                    // flag and initial id that the event carries.
                    _showAddCommentsForm.value = false
                    saveComment(commentsEvent.commentText, commentsEvent.isPrivate, commentsEvent.initialId)
                }
            }
        }

        is HideSnackBar -> {
            resetSnackBarState()
        }

        is SyncCancelled -> {
            // The current sync progress state is handed to the cancel command.
            cancelSyncCommand.execute(
                getSyncProgessViewState().value
            ).collect()
        }

        is CloseBottomSheet -> {
            _domainItemSheetContent.value = DomainItemSheetContent.None
        }
        is OnHierarchyGisFeatureZoomEvent -> {
            // The zoom runs only when the feature has at least one attribute; a null state or an
            // empty map skips it.
            val hasAttributes = getFeatureAttributesUIState()?.domainItemAttributes?.isNotEmpty() == true
            if (hasAttributes) {
                viewModelScope.launch {
                    zoomToHierarchyGisFeature(onNavigateForResult)
                }
            }
        }
        is OnHierarchyGisFeatureOpenInWebEvent -> {
            openGisInWebApp(event.localUriHandler)
        }
        is DuplicateDomainItemEvent -> {
            // Duplicating needs a connection; when offline, a dialog reports that copying is
            // unavailable.
            val isConnected = connectivityUtil.isConnected().value
            if (isConnected) {
                // A null result from duplicate() means no navigation. Otherwise the route opens
                // the copy by its internalid with isCreate set to false.
                duplicate()?.let {
                    val relativePath = "/domain-item"
                    val newDomainItemPath = relativePath.addQueryParamToRoutePath(
                        "isCreate", "false",
                    )
                    val internalIdPath = newDomainItemPath.addQueryParamToRoutePath(
                        "internalId", it.internalid.toString()
                    )
                    onNavigate(internalIdPath)
                }
            } else {
                dialogDelegate.showCopyUnavailableDialog()
            }
        }
    }
}
