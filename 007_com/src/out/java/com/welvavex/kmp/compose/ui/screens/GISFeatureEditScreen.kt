/*
 * Renders the edit screen for one GIS feature from state flows on GISFeatureEditViewModel:
 * attributes, the selected display group, documents, progress and the helper's sheet content.
 * Events from the attribute editor and the attachment sheet go to the view model, mostly through
 * coroutines launched in the composition scope. When an edit completes, its updated state and
 * result are handed back to the previous screen with navigator.goBackWith. Camera and file-picker
 * results become attachment calls on the view model. Only a loading view is drawn until the
 * attributes state is non-null.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.common.ImageButton
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.documents.PermissionsPrompts
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemSheetContent
import com.welvavex.kmp.compose.ui.content.module.ui.AttachmentsSheet
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Holds the route path, the names of its query parameters and the composables that draw the
 * screen.
 */
object GISFeatureEditScreen {
    const val route = "/gis-feature-edit"
    const val ROUTE_QUERY_FEATURE_ID = "featureId"
    const val ROUTE_QUERY_LAYER_NAME = "selectedLayerName"
    const val ROUTE_QUERY_ASSET_TYPE = "selectedAssetType"
    const val ROUTE_QUERY_TEMPLATE = "selectedTemplate"
    const val ROUTE_GEOMETRY_TYPE = "geometryType"

    /**
     * Builds the screen from collected view-model state; onNavigateForResult is a suspend callback
     * that is only forwarded to the view model with capture and editor events.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content(gisFeatureEditViewModel: GISFeatureEditViewModel, navigator: Navigator, onNavigateForResult: suspend (String) -> Any?) {
        val focusRequester = remember { FocusRequester() }

        val selectedGisDisplayGroupItem by gisFeatureEditViewModel.selectedDisplayGroupItem.collectAsState()
        val gisAttributeUiState by gisFeatureEditViewModel.attributesUIState.collectAsState()
        val scope = rememberCoroutineScope()
        val documentsUiState by gisFeatureEditViewModel.documentsUiState.collectAsState()
        // rememberSaveable keeps the sheet flag across configuration changes, while
        // activityAttachmentAction uses plain remember and falls back to
        // ActivityAttachmentDocument.
        var showAttachmentSheet by rememberSaveable { mutableStateOf(false) }
        // skipPartiallyExpanded makes the attachment sheet open straight to its full height.
        val attachmentSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        var activityAttachmentAction by remember { mutableStateOf<DocumentActionTarget>(DocumentActionTarget.ActivityAttachmentDocument) }
        val showProgressView by gisFeatureEditViewModel.showProgressView.collectAsState()
        val snackbarDelegate = LocalSnackbarProvider.current
        // The flow is collected with an explicit initial value, so the sheet content reads None
        // until the first emission.
        val gisDomainItemSheetContent by gisFeatureEditViewModel.gisFeatureHelper.domainItemSheetContent.collectAsState(
            DomainItemSheetContent.None,
        )

        // Returning here skips everything below, so the snackbar effect and the camera and picker
        // handlers are not set up until attributes arrive.
        if (gisAttributeUiState == null) {
            AttributesLoading()
            return
        }

        // An empty title means no display group is selected yet. This picks the first group, or an
        // empty-id placeholder when the group list is null or empty. The call runs during composition; once
        // a non-empty title is set, the branch no longer fires.
        if (selectedGisDisplayGroupItem.title.isEmpty()) {
            gisFeatureEditViewModel.setSelectedDisplayGroupItem(
                gisAttributeUiState?.displayGroupList?.firstOrNull() ?: DisplayGroupsDisplayItem(id = "", title = ""),
            )
        }

        // Keyed on Unit, so it starts once when this point is first composed and is not restarted
        // by recomposition.
        LaunchedEffect(Unit) {
            snackbarDelegate.snackbarEffect(gisFeatureEditViewModel.snackbarEvent)
        }

        // A null document state from the prompts is ignored; only non-null states update the view
        // model.
        PermissionsPrompts(documentsUiState, gisFeatureEditViewModel.documentsFileDelegate, gisFeatureEditViewModel.viewModelScope) { documentState ->
            documentState?.let { gisFeatureEditViewModel.updateDocumentsUiState(it) }
        }

        // handle result from camera
        gisFeatureEditViewModel.documentsFileDelegate.mediaCaptureManager.onMediaCaptureComplete { documentResult ->
            scope.launch {
                // The composition scope is passed along with the navigation callback, so work the
                // view model starts there is cancelled when the screen leaves composition.
                gisFeatureEditViewModel.onMediaCaptureComplete(documentResult, onNavigateForResult, scope)
            }
        }

        // handle result from file picker
        gisFeatureEditViewModel.documentsFileDelegate.filePicker.handleOnFileSelected { documentResult ->
            if (documentResult.gallerySelectionMode == GallerySelectionMode.SINGLE) {
                // Only SINGLE selection mode is handled, and only its first document is used; an
                // empty list returns without change. The name is joined with a dot, so "photo" and
                // "jpg" give "photo.jpg".
                val documentInfo = documentResult.documentsInfo.firstOrNull() ?: return@handleOnFileSelected
                gisFeatureEditViewModel.addGISFeatureAttachment(
                    documentInfo.fileName + "." + documentInfo.fileExtension,
                    documentInfo.fullPath,
                )
            }
        }

        // Sets which attachment action the sheet serves and whether it is shown; the toolbar
        // button opens the sheet and sheet dismissal closes it.
        val onDocumentsEvent = { documentActionTarget: DocumentActionTarget, showSheet: Boolean ->
            activityAttachmentAction = documentActionTarget
            showAttachmentSheet = showSheet
        }

        // The lambda is kept in remembered state, so one instance lasts for the screen's life and
        // keeps the scope, navigator and callback from the first composition. Map-capture events
        // go to onMapCaptureEvent; every other event goes to onUiEvent.
        val onUiEvent by remember {
            mutableStateOf<(AttributeEditorUiEvent) -> Unit>(
                { event: AttributeEditorUiEvent ->
                    if (event is AttributeEditorUiEvent.OnMapCaptureEvent) {
                        scope.launch {
                            gisFeatureEditViewModel.onMapCaptureEvent(event, onNavigateForResult)
                        }
                    } else {
                        scope.launch {
                            // The completion callback gets a pair, and it is passed back unchanged
                            // to the previous screen.
                            gisFeatureEditViewModel.onUiEvent(event, onNavigateForResult) { (updatedState, result) ->
                                navigator.goBackWith(updatedState to result)
                            }
                        }
                    }
                },
            )
        }

        // Collects the same flow as selectedGisDisplayGroupItem; the toolbar uses this value to
        // match a custom field page by id.
        val selectedDisplayGroupItem by gisFeatureEditViewModel.selectedDisplayGroupItem.collectAsState()

        // The toolbar title is the feature id itself.
        ScreenWrapper(
            modifier = Modifier.focusRequester(focusRequester).focusable(),
            title = gisFeatureEditViewModel.featureId,
            toolbarActions = {
                val customFieldPage = gisAttributeUiState?.customFieldPages?.firstOrNull {
                    // The custom field page is the one whose id matches the selected display
                    // group.
                    it.id == selectedDisplayGroupItem.id
                }
                val selectedAttribute = gisAttributeUiState?.domainItemAttributes?.values?.firstOrNull {
                    // The attribute shown on the page is found by comparing its column name with
                    // the page's attributeUIStateColumnName.
                    it.columnName == customFieldPage?.attributeUIStateColumnName
                }
                var shouldShowButton = selectedAttribute?.showAddButton ?: false
                var isEditable = selectedAttribute?.editable ?: false
                val attachmentEnabled by gisFeatureEditViewModel.gisFeatureHelper.attachmentsEnabled.collectAsState(false)
                // Photo fields can only add attachments while editable and allowed to add them
                if (selectedAttribute != null && selectedAttribute.fieldType == FieldType.FieldTypePhotos) {
                    // For example, an editable photo field with canAddAttachments false hides the
                    // button and is treated as not editable.
                    shouldShowButton = selectedAttribute.editable && selectedAttribute.canAddAttachments
                    isEditable = shouldShowButton
                }
                val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
                if (selectedAttribute?.fieldType == FieldType.FieldTypePhotos && shouldShowButton && isEditable && attachmentEnabled) {
                    // The button appears only for a photo field where both flags hold and
                    // attachments are enabled; it is 40dp on non-compact widths and 32dp on
                    // compact ones.
                    ImageButton(
                        SharedRes.images.ic_add,
                        Modifier.size(if (isTablet) 40.dp else 32.dp),
                        ModusTheme.colors.primary,
                        text(SharedRes.strings.add),
                    ) {
                        // Only the photo branch does anything, and it opens the sheet for activity
                        // attachment documents.
                        when (selectedAttribute.fieldType) {
                            FieldType.FieldTypePhotos -> scope.launch {
                                onDocumentsEvent(DocumentActionTarget.ActivityAttachmentDocument, true)
                            }

                            else -> {}
                        }
                    }
                }
            },
            showSearchAction = false,
            showBackButton = true,
            onBackClicked = {
                navigator.goBack()
            },
        ) {
            Column(
                modifier = Modifier.fillMaxSize().background(ModusTheme.colors.surface),
            ) {
                // The sheet stays in composition only while the flag is set.
                if (showAttachmentSheet) {
                    AttachmentsSheet(
                        attachmentSheetState,
                        gisAttributeUiState?.supportsDocuments ?: false,
                        activityAttachmentAction,
                        onUiEvent,
                        onDismissRequest = {
                            scope.launch {
                                // Hiding runs before the flag is cleared, so the close animation
                                // finishes before the sheet leaves composition.
                                attachmentSheetState.hide()
                                onDocumentsEvent(activityAttachmentAction, false)
                            }
                        },
                    )
                }

                // weight(1f) gives this box all the column height that remains, and that height is
                // passed on as maxScreenHeight.
                BoxWithConstraints(modifier = Modifier.weight(1f)) {
                    val maxScreenHeight = maxHeight
                    // Editor events here go straight to onUiEvent with no map-capture branch; only
                    // the back navigation in the completion callback is launched in scope. The
                    // editor's back action clears local GIS attachments before leaving, while the
                    // toolbar back button only calls goBack.
                    FeatureEditScreen.FeatureEditScreenComposable(
                        maxScreenHeight,
                        gisAttributeUiState,
                        selectedGisDisplayGroupItem,
                        onUiEvent = { event: AttributeEditorUiEvent ->
                            gisFeatureEditViewModel.onUiEvent(event, onNavigateForResult) { (updatedState, result) ->
                                scope.launch {
                                    navigator.goBackWith(updatedState to result)
                                }
                            }
                        },
                        onBackClicked = {
                            gisFeatureEditViewModel.clearLocalGISAttachments()
                            navigator.goBack()
                        },
                        onDomainItemEvents = { event ->
                            gisFeatureEditViewModel.raiseEvent(event)
                        },
                    )

                    if (showProgressView) {
                        // Dismissing the progress dialog just asks the view model to hide it.
                        ShowProgressDialog(gisFeatureEditViewModel.progressMessage) {
                            gisFeatureEditViewModel.hideProgressView()
                        }
                    }

                    // Value changes from the bottom sheet go to onValueChanged, and dismissing it
                    // clears the helper's sheet content.
                    GISFeatureItemScreen.ScreenBottomSheetGis(
                        gisDomainItemSheetContent,
                        { gisFeatureEditViewModel.onValueChanged(it) },
                        { gisFeatureEditViewModel.gisFeatureHelper.dismissSheetContent() },
                    )

                    // A non-null dialog state shows the template dialog; setting the state to null
                    // removes it.
                    gisFeatureEditViewModel.gisFeatureHelper.dialogDelegate.dialogState.value?.let { dialogState ->
                        ActivityTemplateDialog(gisFeatureEditViewModel, dialogState)
                    }
                }
            }
        }
    }

    /**
     * Back press, a tap outside and the first DialogComposable callback all clear the dialog state
     * to null. The second callback passes the chosen action to handleDialogActions.
     */
    @Composable
    private fun ActivityTemplateDialog(viewModel: GISFeatureEditViewModel, dialogState: DialogState) {
        Dialog(
            onDismissRequest = {
                viewModel.gisFeatureHelper.dialogDelegate.updateDialogState(null)
            },
            properties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true),
        ) {
            DialogComposable(
                dialogState,
                { _, _ ->
                    viewModel.gisFeatureHelper.dialogDelegate.updateDialogState(null)
                },
                { viewModel.handleDialogActions(it) },
            )
        }
    }
}
