/*
 * Builds the Compose screen that edits one GIS feature's attributes and attachments, backed by
 * GISFeatureEditViewModel and a Navigator. Content collects the view model's state flows and shows
 * a loading placeholder until the attribute state exists. After that it registers permission,
 * media-capture and file-picker callbacks, then wraps the feature editor in ScreenWrapper together
 * with a photo add button, an attachments sheet, a progress dialog, a domain-item sheet and a
 * template dialog. Editor events go to the view model inside coroutines, and a successful result
 * navigates back. Whether the attachments sheet is shown and its target are always changed
 * together through onAttachEvent.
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
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.Dialog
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

object GISFeatureEditScreen {
    const val route = "/gis-feature-edit"
    const val ROUTE_QUERY_FEATURE_ID = "featureId"
    const val ROUTE_QUERY_LAYER_NAME = "selectedLayerName"
    const val ROUTE_QUERY_ASSET_TYPE = "selectedAssetType"
    const val ROUTE_QUERY_TEMPLATE = "selectedTemplate"
    const val ROUTE_GEOMETRY_TYPE = "geometryType"

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content(gisFeatureEditViewModel: GISFeatureEditViewModel, navigator: Navigator, onNavigateForResult: suspend (String) -> Any?) {
        // Only attached to the ScreenWrapper modifier together with focusable().
        val focusRequester = remember { FocusRequester() }
        val selectedGisDisplayGroup by gisFeatureEditViewModel.selectedDisplayGroupItem.collectAsState()
        val gisAttributesUiState by gisFeatureEditViewModel.attributesUIState.collectAsState()
        val scope = rememberCoroutineScope()
        val selectedLocalDocuments by gisFeatureEditViewModel.documentsUiState.collectAsState()
        // Saved with rememberSaveable, so the sheet stays open after recreation, while
        // documentActionTarget below uses plain remember and goes back to
        // ActivityAttachmentDocument.
        var showBottomSheet by rememberSaveable { mutableStateOf(false) }
        // skipPartiallyExpanded = true means the sheet is either fully expanded or hidden.
        var sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        var documentActionTarget by remember { mutableStateOf<DocumentActionTarget>(DocumentActionTarget.ActivityAttachmentDocument) }
        val isLoading by gisFeatureEditViewModel.showProgressView.collectAsState()
        val snackBarDelegate = LocalSnackbarProvider.current
        // This flow is given the initial value None, which is shown until its first emission.
        val domainItemSheetContent by gisFeatureEditViewModel.gisFeatureHelper.domainItemSheetContent.collectAsState(DomainItemSheetContent.None)

        // A null attribute state means nothing is loaded yet; none of the callbacks, effects or UI
        // below are set up until it becomes non-null.
        if (gisAttributesUiState == null) {
            AttributesLoading()
        } else {
            //Initialise the selected display group item
            if (selectedGisDisplayGroup.title.isEmpty()) {
                // Falls back to an item with an empty title and id when there are no display
                // groups. Because that title is still empty, this branch runs again on every
                // recomposition; for example, an empty group list sets the blank item each time.
                gisFeatureEditViewModel.setSelectedDisplayGroupItem(gisAttributesUiState?.displayGroupList?.firstOrNull()
                    ?: DisplayGroupsDisplayItem(title = "", id = ""))
            }

            // The Unit key runs this once while this branch stays in composition, handing the view
            // model the current snackbar delegate.
            LaunchedEffect(Unit) {
                gisFeatureEditViewModel.onEffect(snackBarDelegate)
            }

            // Work started here uses the view model's scope, so it is not cancelled when the
            // screen leaves composition; a null result from the prompts is ignored.
            PermissionsPrompts(documentsState = selectedLocalDocuments, filePermissions = gisFeatureEditViewModel.documentsFileDelegate, scope = gisFeatureEditViewModel.viewModelScope) {
                it?.let { gisFeatureEditViewModel.updateDocumentsUiState(it) }
            }
            // Registered again on every recomposition; a finished capture calls
            // onNavigateForResult with an empty string in the composable's scope.
            gisFeatureEditViewModel.documentsFileDelegate.mediaCaptureManager.onMediaCaptureComplete {
                scope.launch {
                    onNavigateForResult("")
                }
            }

            // Only SINGLE selection is handled, and only the first document is used. Its name is
            // built as name plus extension, for example "site" and "jpg" give "site.jpg".
            gisFeatureEditViewModel.documentsFileDelegate.filePicker.handleOnFileSelected {
                if (it.gallerySelectionMode == GallerySelectionMode.SINGLE) {
                    it.documentsInfo.firstOrNull()?.let { docInfo ->
                        gisFeatureEditViewModel.addGISFeatureAttachment(fileName = "${docInfo.fileName}.${docInfo.fileExtension}", filePath = docInfo.fullPath)
                    }
                }
            }

            // Sets the target before the visibility flag so the sheet opens with the target the
            // caller chose.
            val onAttachEvent: (docActionTarget: DocumentActionTarget, show: Boolean) -> Unit = { docActionTarget, show ->
                documentActionTarget = docActionTarget
                showBottomSheet = show
            }

            // Remembered without keys, so the lambda keeps the scope, view model, navigator and
            // onNavigateForResult from the first composition. Map-capture events skip the view
            // model. All other events go to it, and its completion launches goBack in the
            // surrounding coroutine without checking a result.
            val onUiEvent by remember {
                mutableStateOf<(AttributeEditorUiEvent) -> Unit> { e ->
                    if (e is AttributeEditorUiEvent.OnMapCaptureEvent) {
                        scope.launch {
                            onNavigateForResult("")
                        }
                    } else
                    scope.launch {
                        gisFeatureEditViewModel.onUiEvent(e, onNavigateForResult) {
                            launch {
                                navigator.goBack()
                            }
                        }
                    }
                }
            }

            // Second collection of the same flow as selectedGisDisplayGroup; the actions use it to
            // find the custom field page for the current tab.
            val selectedDisplayGroupItem by gisFeatureEditViewModel.selectedDisplayGroupItem.collectAsState()

            ScreenWrapper(
                modifier = Modifier.focusRequester(focusRequester).focusable(),
                featureId = gisFeatureEditViewModel.featureId,
                actions = {
                    val customFieldPage = gisAttributesUiState?.customFieldPages?.firstOrNull { it.id == selectedDisplayGroupItem.id }
                    val selectedAttribute = gisAttributesUiState?.domainItemAttributes?.values?.firstOrNull {
                        // Matches the attribute whose column name equals the selected page's
                        // column name; the first match wins.
                        it.columnName == customFieldPage?.attributeUIStateColumnName
                    }
                    var shouldShowButton = selectedAttribute?.showAddButton ?: false
                    var isEditable = selectedAttribute?.editable ?: false
                    val attachmentEnabled by gisFeatureEditViewModel.gisFeatureHelper.attachmentsEnabled.collectAsState(false)
                    // Photo fields allow adding only when editable and attachments can be added
                    if (selectedAttribute != null && selectedAttribute.fieldType == FieldType.FieldTypePhotos) {
                        // For photo fields this replaces showAddButton and editable; for example,
                        // editable true with canAddAttachments false gives false for both, so no
                        // button is shown.
                        shouldShowButton = selectedAttribute.editable && selectedAttribute.canAddAttachments
                        isEditable = shouldShowButton
                    }
                    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
                    if (selectedAttribute?.fieldType == FieldType.FieldTypePhotos && shouldShowButton && isEditable && attachmentEnabled) {
                        // Shown only for a photo field when the add flag, the editable flag and
                        // attachmentsEnabled are all true; the icon is 40dp on any width class
                        // other than Compact, otherwise 32dp.
                        ImageButton(
                            SharedRes.images.ic_add,
                            Modifier.size(if (isTablet) 40.dp else 32.dp),
                            ModusTheme.colors.primary,
                            text(SharedRes.strings.add)
                        ) {
                            // Within this button the field type is always photos because of the
                            // guard above, so this opens the sheet for activity attachment
                            // documents.
                            when (selectedAttribute.fieldType) {
                                FieldType.FieldTypePhotos -> scope.launch {
                                    onAttachEvent(DocumentActionTarget.ActivityAttachmentDocument, true)
                                }
                                else -> {}
                            }
                        }
                    }
                },
                showDivider = false,
                showBackButton = true,
                onBack = { navigator.goBack() }
            ) {
                Column(modifier = Modifier.fillMaxSize().background(ModusTheme.colors.surface)) {
                    if (showBottomSheet) {
                        // supportsDocuments counts as false when the state is null.
                        AttachmentsSheet(
                            sheetState,
                            gisAttributesUiState?.supportsDocuments ?: false,
                            documentActionTarget,
                            onUiEvent
                        ) {
                            // hide() suspends until the sheet has animated away, and only then is
                            // the flag cleared, so the sheet is not removed in the middle of its
                            // animation.
                            scope.launch {
                                sheetState.hide()
                                onAttachEvent(documentActionTarget, false)
                            }
                        }
                    }
                    // weight(1f) gives the editor the column height that is left, and maxHeight is
                    // passed to it as its height limit.
                    BoxWithConstraints(modifier = Modifier.weight(1f)) {
                        val maxScreenHeight = maxHeight
                        // This handler is different from the remembered onUiEvent: map-capture
                        // events also go to the view model, and the screen goes back only on a
                        // successful result. Cancel clears the local GIS attachments before going
                        // back, and other editor events are passed to raiseEvent.
                        FeatureEditScreen.FeatureEditScreenComposable(
                            maxScreenHeight,
                            gisAttributesUiState,
                            selectedGisDisplayGroup,
                            onUiEvent = { event ->
                                gisFeatureEditViewModel.onUiEvent(event, onNavigateForResult) { (updatedState, result) ->
                                    scope.launch {
                                        if (result.isSuccess) navigator.goBack()
                                    }
                                }
                            },
                            onCancel = { gisFeatureEditViewModel.clearLocalGISAttachments(); navigator.goBack();  }
                        ) { event -> gisFeatureEditViewModel.raiseEvent(event) }

                        // Drawn over the editor while the view model reports loading; dismissing
                        // it calls hideProgressView.
                        if (isLoading) {
                            ShowProgressDialog(gisFeatureEditViewModel.progressMessage) {
                                gisFeatureEditViewModel.hideProgressView()
                            }
                        }

                        // Value changes from the sheet go to onValueChanged, and dismissing it
                        // clears the helper's sheet content.
                        GISFeatureItemScreen.ScreenBottomSheetGis(
                            domainItemSheetContent,
                            { gisFeatureEditViewModel.onValueChanged(it) }
                        ) { gisFeatureEditViewModel.gisFeatureHelper.dismissSheetContent() }

                        // Reads the delegate's current value directly; the dialog is shown only
                        // while that value is non-null.
                        gisFeatureEditViewModel.gisFeatureHelper.dialogDelegate.dialogState.value?.let { dialogState ->
                            ActivityTemplateDialog(gisFeatureEditViewModel, dialogState)
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the dialog delegate's state in a platform dialog. Back press, an outside click or any
     * onAction set the state to null, which removes the dialog because Content shows it only when
     * the state is non-null. actionClicked passes the state to handleDialogActions and does not
     * clear it here.
     */
    @Composable
    private fun ActivityTemplateDialog(viewModel: GISFeatureEditViewModel, dialogState: DialogState) {
        Dialog(onDismissRequest = { viewModel.gisFeatureHelper.dialogDelegate.updateDialogState(null) }, properties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true)) {
            DialogComposable(
                dialogState = dialogState,
                onAction = { action, _ ->
                    viewModel.gisFeatureHelper.dialogDelegate.updateDialogState(null)
                },
                actionClicked = { state -> viewModel.handleDialogActions(state) }
            )
        }
    }
}
