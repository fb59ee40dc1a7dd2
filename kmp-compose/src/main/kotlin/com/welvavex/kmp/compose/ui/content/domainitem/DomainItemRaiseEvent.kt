/*
 * Routes each user event from the domain item screen to the view model after logging it for
 * analytics. Most branches write one of the view model's underscore-prefixed state flows, such as
 * the picker, sheet, comment form or scroll target, or forward the event's data to a view model
 * method. The UI reacts to those writes directly. The save branch works out a status string and a
 * backend flag before calling onSaveEvent. The zoom and duplicate branches build route strings
 * with query parameters and hand them to the navigation callbacks.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.Sequence
import com.welvavex.data.repository.util.json
import com.welvavex.data.sync.cityworkssync.FORMS_RELATED_ITEM_TYPE
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.login.isEbuilderBackend
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * This is a suspend function because some branches run repository queries or collect the
 * cancel-sync flow inline. onNavigateForResult is used only for the GIS feature map route, and
 * onNavigate only for the route to a duplicated item.
 */
suspend fun handleDomainItemEvent(
    viewModel: DomainItemViewModel,
    event: DomainItemEvents,
    onNavigateForResult: suspend (String) -> Any?,
    onNavigate: suspend (String) -> Unit
) {
    // Analytics is recorded for every event before dispatch, including events whose branch does
    // nothing, such as SaveComment in the options menu.
    trackAnalyticDomainItemEvent(event, viewModel.analytics)
    when (event) {
        is DomainItemEvents.OnSaveAsLocalDraftEvent -> {
            // A draft save is skipped when nothing has changed since the last save, and the
            // backend flag is always passed as false here.
            if (viewModel.modifiedSinceLastSaved) {
                viewModel.onSaveEvent("DRAFT", false)
            }
        }

        is DomainItemEvents.OnShowAttributesEditorViewEvent -> {
            viewModel.showAttributesEditorView(event.shouldShow)
        }

        is DomainItemEvents.OnDisplayGroupSelectedEvent -> {
            val displayGroupList = viewModel._domainItemUiState.value.attributes.displayGroupList
            val detailsHeader = viewModel._domainItemUiState.value.detailsHeader
            // The screen counts as a single page when the group list is empty, or when it holds
            // exactly one group and there is no details header. For example, one group plus a
            // header gives false, so the editor opens. A null list fails both checks, so it is
            // treated as multi-page.
            val singlePage =
                displayGroupList?.isEmpty() == true || (displayGroupList?.size == 1 && detailsHeader == null)

            // On a single page the selection stays as it is and the editor is not opened.
            if (!singlePage) {
                viewModel.setSelectedDisplayGroupItem(event.selectedDisplayGroup)
                viewModel.showAttributesEditorView(true)
            }
        }

        is DomainItemEvents.OnUpdateDisplayGroupEvent -> {
            viewModel.setSelectedDisplayGroupItem(event.selectedDisplayGroup)
        }

        is DomainItemEvents.OnSaveDomainItemEvent -> {
            val status = when {
                // A forms-related item with a parent is saved as COMPLETE only when the repository
                // finds the parent with complete status, and as DRAFT otherwise. Every other item
                // is saved as COMPLETE.
                viewModel.domainItemData?.relateditemtype == FORMS_RELATED_ITEM_TYPE && viewModel.parentDomainItemId != null -> {
                    viewModel.domainItemRepository.findDomainItemWithCompleteStatus(viewModel.parentDomainItemId)
                        ?.let {
                            "COMPLETE"
                        } ?: "DRAFT"
                }

                else -> "COMPLETE"
            }

            val closeScreen = event.closeScreen
            val organisation = viewModel.globalDataRepository.queryOrganisation()
            // A missing organisation counts as not being an eBuilder backend.
            val isEbuilderRequest = organisation?.isEbuilderBackend() == true
            viewModel.onSaveEvent(
                status,
                isEbuilderRequest,
                closeScreen = closeScreen
            )
        }

        is DomainItemEvents.OpenPageWithValidationError -> {
            viewModel._autoScrollToPageWithValidationError.value = event.shouldOpen
        }
        is DomainItemEvents.ToggleDPDDocumentTreeBottomSheetEvent -> {
            viewModel._showDPDDocumentPicker.value = event.open
        }

        is DomainItemEvents.OpenFolderEvent -> {
            viewModel.openFolder(event.folderId)
        }
        is DomainItemEvents.SelectFileEvent -> {
            val columnName = viewModel._documentsUiState.value.selectedFileDocumentColumnName
            // The attribute definition is looked up by the column chosen for the picker. It is
            // null when no column is selected or the column has no attribute.
            val attributeDefinitionId = viewModel._domainItemUiState.value.attributes.domainItemAttributes
                ?.get(columnName)?.attributeDefinitionId
            val commentId = viewModel._documentsUiState.value.selectedCommentId
            // The file id stands in for the path when the file has no path. The id is also passed
            // separately as fileId.
            viewModel.addNewAttachment(
                commentId,
                event.file.path ?: event.file.id,
                event.file.name,
                event.file.extension,
                attributeDefinitionId = attributeDefinitionId,
                fileId = event.file.id,
                columnName = columnName
            )
            viewModel._showDPDDocumentPicker.value = false
        }
        is DomainItemEvents.SelectFolderEvent -> {
            // A folder is stored only when a document column is selected, and it is written as
            // "id|name". With no column, the picker stays open.
            viewModel._documentsUiState.value.selectedFileDocumentColumnName?.let { columnName ->
                viewModel.updateField(
                    columnName,
                    "${event.folder.id}|${event.folder.name}"
                )
                viewModel._showDPDDocumentPicker.value = false
            }
        }

        is DomainItemEvents.GoUpOneFolderEvent -> {
            viewModel.openParentFolder()
        }

        is DomainItemEvents.OnAddCommentsMenuEvent -> {
            when (val commentsEvent = event.commentsEvent) {
                is CommentsEvents.AddComment -> {
                    viewModel._showAddCommentsOptionMenu.value = false
                    // A fresh sequence value becomes the comment id before the form is shown. The
                    // coroutine launched next runs independently and does not block this handler.
                    viewModel.initialCommentId = Sequence.nextVal
                    viewModel._showAddCommentsForm.value = true

                    viewModel.viewModelScope.launch { raiseEventCoroutine(viewModel) }
                }

                is CommentsEvents.CancelAddComment -> viewModel._showAddCommentsOptionMenu.value =
                    false

                is CommentsEvents.SaveComment -> {

                }
            }
        }

        is DomainItemEvents.AddCommentsFormEvent -> {
            when (val commentsEvent = event.commentsEvent) {
                is CommentsEvents.AddComment -> {

                }

                is CommentsEvents.SaveComment -> {
                    viewModel._showAddCommentsForm.value = false
                    viewModel.saveComment(
                        commentsEvent.commentText,
                        commentsEvent.isPrivate,
                        commentsEvent.initialId
                    )
                }

                is CommentsEvents.CancelAddComment -> {
                    viewModel._showAddCommentsForm.value = false
                }
            }
        }

        is DomainItemEvents.HideSnackBar -> {
            viewModel.resetSnackBarState()
        }

        is DomainItemEvents.SetNonDisplayGroupErrorFieldScrollIndex -> {
            // The form scrolls to the first error field that lies outside the display groups.
            viewModel._domainItemUiState.update {
                it.copy(attributes = it.attributes.copy(nonDisplayGroupErrorFieldScrollIndex = event.index))
            }
        }

        is DomainItemEvents.SyncCancelled -> {
            val command = viewModel.cancelSyncCommand
            val viewState = viewModel.syncProgessViewState.value
            // collect() with no action drives the cancel command's flow to completion, so this
            // handler suspends until cancellation finishes.
            command.execute(viewState).collect()
        }

        is DomainItemEvents.CloseBottomSheet -> {
            viewModel._domainItemSheetContent.value = DomainItemSheetContent.None
        }

        is DomainItemEvents.OnHierarchyGisFeatureZoomEvent -> {
            // Zooming does nothing unless feature attributes exist and are non-empty.
            if(viewModel.featureAttributesUIState?.domainItemAttributes?.isNotEmpty() == true) {
                viewModel.viewModelScope.launch {
                    val gisAssetModel = viewModel.createGisAssetModel(viewModel.childFeatureItem)
                    // The GIS asset model is serialized to JSON so it can travel as a single query
                    // parameter in the route.
                    val gisAssetModelString = json.encodeToString(GisAssetModel.serializer(), gisAssetModel)

                    // Build the route to the feature map view
                    var route = "/gis-feature-map-view"
                        .addQueryParamToRoutePath(
                            "navGisFeatureItemProperties",
                            gisAssetModelString
                        )

                    // Add parentDomainItemId and the related activity mode if present
                    viewModel.parentDomainItemId?.let { parentId ->
                        route = route.addQueryParamToRoutePath(
                            "parentDomainItemId",
                            parentId.toString()
                        )
                        // When a parent exists, the route gets the parent id and the
                        // CREATE_RELATED_ACTIVITY mode. Without a parent, it carries only the
                        // feature properties.
                        route = route.addQueryParamToRoutePath(
                            "gisFeatureMode",
                            "CREATE_RELATED_ACTIVITY"
                        )
                    }
                    // The result returned by onNavigateForResult is ignored.
                    onNavigateForResult(route)
                }
            }
        }

        is DomainItemEvents.OnHierarchyGisFeatureOpenInWebEvent -> {
            viewModel.openGisInWebApp(event.localUriHandler)
        }

        is DomainItemEvents.DuplicateDomainItemEvent -> {
            // Duplicating requires connectivity, and when offline a dialog is shown instead. If
            // duplicate returns null, no navigation happens. Otherwise the copy is opened by its
            // internal id with isCreate set to false.
            if (viewModel.connectivityUtil.isConnected().value) {
                viewModel.duplicate()?.let {
                    var route = "/domain-item".addQueryParamToRoutePath("isCreate", "false")
                    route = route.addQueryParamToRoutePath("internalId", it.internalid.toString())
                    onNavigate(route)
                }
            } else {
                viewModel.dialogDelegate.showCopyUnavailableDialog()
            }
        }
    }
}
