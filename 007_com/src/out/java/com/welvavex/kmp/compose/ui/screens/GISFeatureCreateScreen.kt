/*
 * Builds the screen for creating a GIS feature by collecting the view model's state flows and
 * rendering a top bar, the feature form, dialogs, an attachments sheet, a domain-item bottom sheet
 * and a snackbar. User events go back to the view model in one of two ways. Some reach raiseEvent
 * or onUiEvent directly. Others run in coroutines from the composition scope through helpers such
 * as handleMapCaptureEvent, handleAttributeEvent and handleAttachmentSelected. Whether the
 * attachments sheet is shown, and for which target, is local state set together by
 * onLaunchAttachmentClick. The media-capture and file-picker callbacks are registered every time
 * the body composes, and they pass their results into the view model.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.SnackbarHostState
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.common.CustomSnackbar
import com.welvavex.kmp.compose.ui.common.ImageButton
import com.welvavex.kmp.compose.ui.content.documents.PermissionsPrompts
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemSheetContent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureCreateViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.AttachmentsSheet
import com.welvavex.kmp.compose.ui.content.module.ui.ShimmerLoadingList
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.launch

import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Keeps the route path and the string keys this screen's route uses next to the Content composable
 * that renders it.
 */
object GISFeatureCreateScreen {
    const val ROUTE_QUERY_TEMPLATE = "selectedTemplate"
    const val ROUTE_QUERY_LAYER = "selectedLayer"
    const val ROUTE_QUERY_ASSET_TYPE = "selectedAssetType"
    const val ROUTE_QUERY_LAYER_NAME = "selectedLayerName"
    const val ROUTE_GEOMETRY_TYPE = "geometryType"
    const val route: String = "/gis-feature-create-screen"

    /**
     * onNavigate and onBack are nullable, and their defaults are empty lambdas. onBack is called
     * through ?.invoke, so passing null makes the back action do nothing. onNavigateForResult is a
     * suspend function and can only be called from the coroutines launched below.
     */
    @Composable
    fun Content(
        viewModel: GISFeatureCreateViewModel,
        onNavigate: ((String) -> Unit)? = {},
        onBack: (() -> Unit)? = {},
        onNavigateForResult: suspend (String) -> Any?
    ) {
        // The snackbar delegate from the composition local is handed to collectSnackbarEvents,
        // together with the local SnackbarHostState.
        val snackBarDelegate = LocalSnackbarProvider.current
        val featureAttributeUiState by viewModel.featureAttributesUIState.collectAsState()
        val scope = rememberCoroutineScope()
        val selectedDisplayGroup by viewModel.selectedDisplayGroupItem.collectAsState()
        val showProgressView by viewModel.showProgressView.collectAsState()
        // FocusRequester is remembered so the same instance stays attached to the ScreenWrapper
        // modifier across recompositions.
        val focusRequester = remember { FocusRequester() }
        val snackbarHostState = remember { SnackbarHostState() }
        val documentsUiState by viewModel.documentsUiState.collectAsState()
        // rememberSaveable keeps the sheet's visibility across state restoration.
        // currentAttachmentTarget uses plain remember, so after restoration it falls back to
        // ActivityAttachmentDocument.
        var shouldShowAttachmentsSheet by rememberSaveable { mutableStateOf(false) }
        var currentAttachmentTarget by remember { mutableStateOf<DocumentActionTarget>(DocumentActionTarget.ActivityAttachmentDocument) }
        // skipPartiallyExpanded = true makes the attachments sheet skip the half-open state and
        // open fully.
        val attachmentsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // The initial value None means no bottom sheet shows until the helper's flow emits.
        val domainItemSheetContent by viewModel.gisFeatureHelper.domainItemSheetContent.collectAsState(initial = DomainItemSheetContent.None)

        // Keyed on Unit, this effect starts once when the screen enters composition. The snackbar
        // collection then runs until the screen leaves, which cancels it.
        LaunchedEffect(Unit) {
            collectSnackbarEvents(viewModel = viewModel, snackBarHostState = snackbarHostState, snackBarDelegate = snackBarDelegate)
        }
        // Keying remember on viewModel keeps the same lambda instance across recompositions, so
        // the tab handler passed to the form does not change identity.
        val onUiEvent: (DomainItemEvents) -> Unit = remember(viewModel) {
            { event -> viewModel.raiseEvent(event) }
        }
        // The function sets the target first and then the visibility flag, so the sheet is
        // composed with the target that was requested. Because it is keyed on the visibility flag,
        // a new instance is created whenever the flag changes.
        val onLaunchAttachmentClick = remember(shouldShowAttachmentsSheet) {
            fun(target: DocumentActionTarget, shouldShow: Boolean) {
                currentAttachmentTarget = target
                shouldShowAttachmentsSheet = shouldShow
            }
        }
        // The handler sits in remember with no keys, so it captures scope, viewModel, onNavigate
        // and onNavigateForResult from the first composition. The attachments sheet and the
        // domain-item sheet both use it.
        var onSheetUiEvent by remember {
            mutableStateOf<(AttributeEditorUiEvent) -> Unit>(
                {
                    // Map-capture events go to handleMapCaptureEvent, and every other event goes
                    // to handleAttributeEvent. Both run in the composition scope, so they are
                    // cancelled if the screen leaves composition.
                    if (it is AttributeEditorUiEvent.OnMapCaptureEvent) {
                        scope.launch {
                            handleMapCaptureEvent(onNavigateForResult, viewModel, it)
                        }
                    } else {
                        @Suppress("ktlint:standard:implicit-lambda-single-param-name")
                        scope.launch {
                            handleAttributeEvent(viewModel, it, onNavigate, onNavigateForResult)
                        }
                    }
                },
            )
        }
        /**
         * Add the Permission composable to invoke Media Picker, File picker and camera/app level permissions
         */
        PermissionsPrompts(
            uiState = documentsUiState,
            filePickerDelegate = viewModel.documentsFileDelegate,
            scope = viewModel.viewModelScope,
            onUpdateState = remember(viewModel) {
                { state -> state?.let { viewModel.updateDocumentsUiState(it) } }
            },
        )
        /**
         * Invoke these Callback Methods for handling Media and File Picker results
         */
        viewModel.documentsFileDelegate.mediaCaptureManager.onMediaCaptureComplete { result ->
            scope.launch {
                // The composition scope is also passed in, so work the handler starts lives only
                // as long as this screen.
                handleMediaCaptureResult(result, viewModel, onNavigateForResult, scope)
            }
        }

        // Only results in SINGLE selection mode are handled, and only their first document is
        // used. An empty list adds nothing. For example, fileName "site" with fileExtension "jpg"
        // is stored as "site.jpg".
        viewModel.documentsFileDelegate.filePicker.handleOnFileSelected { result ->
            if (result.gallerySelectionMode == GallerySelectionMode.SINGLE) {
                result.documentsInfo.firstOrNull()?.let {
                    viewModel.addGISFeatureAttachment(
                        documentName = "${it.fileName}.${it.fileExtension}",
                        filePath = it.fullPath,
                    )
                }
            }
        }
        // The wrapper turns off the map toggle and image capture in the top bar. Its only extra
        // action is the add button built below.
        ScreenWrapper(
            modifier = Modifier.focusRequester(focusRequester).focusable(),
            onBack = { onBack?.invoke() },
            topAppBarTitle = selectedDisplayGroup.title,
            topBarWithMapToggle = false,
            allowImageCaptureOnTopBar = false,
            topBarActions = {
                val selectedPage = viewModel.featureAttributesUIState.value
                    ?.customFieldPages
                    ?.firstOrNull { it.id == viewModel.selectedDisplayGroupItem.value.id }
                val selectedUIField = viewModel.featureAttributesUIState.value
                    ?.domainItemAttributes
                    ?.values
                    ?.firstOrNull { it.columnName == selectedPage?.attributeUIStateColumnName }
                val isAttachmentEnabled by viewModel.gisFeatureHelper.getAttachmentsEnabled().collectAsState(false)
                var showButton = selectedUIField?.showAddButton ?: false
                var isFieldEnabled = selectedUIField?.editable ?: false
                if (selectedUIField?.fieldType ==
                    FieldType.FieldTypePhotos
                ) {
                    // For photo fields, the generic showAddButton flag is overridden. The button
                    // appears only when the field is editable and canAddAttachments is true. For
                    // example, editable true with canAddAttachments false gives showButton false,
                    // so no button is drawn.
                    showButton = selectedUIField.editable && selectedUIField.canAddAttachments
                    isFieldEnabled = showButton
                }
                val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
                if (selectedUIField?.fieldType == FieldType.FieldTypePhotos && showButton && isFieldEnabled && isAttachmentEnabled) {
                    // All four conditions must hold. The attachments flag starts as false, so the
                    // button stays hidden until getAttachmentsEnabled emits true.
                    ImageButton(
                        imageVector = SharedRes.images.ic_add,
                        modifier = Modifier.size(
                            if (isTablet) {
                                // Width classes other than Compact count as tablet and get the
                                // larger 40dp button. Compact width gets 32dp.
                                40.dp
                            } else {
                                32.dp
                            },
                        ),
                        color = ModusTheme.colors.primary,
                        imageDescription = text(SharedRes.strings.add),
                        onClick = remember(selectedUIField, scope, onLaunchAttachmentClick) {
                            {
                                // The click handler checks the field type again before launching
                                // handleAttachmentSelected with onLaunchAttachmentClick, which is
                                // what eventually opens the attachments sheet.
                                @Suppress("ktlint:standard:implicit-lambda-single-param-name")
                                if (selectedUIField.fieldType == FieldType.FieldTypePhotos) {
                                    scope.launch {
                                        handleAttachmentSelected(onLaunchAttachmentClick)
                                    }
                                }
                            }
                        },
                    )
                }
            },
        ) {
            // While the attribute state is still null, a shimmer placeholder is shown instead of
            // the form.
            if (featureAttributeUiState == null) {
                ShimmerLoadingList()
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(ModusTheme.colors.surface),
                ) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        // The dialog state is read through .value during composition, and
                        // ActivityTemplateDialog is shown only while that value is non-null.
                        viewModel.gisFeatureHelper.dialogDelegate.dialogState.value?.let {
                            ActivityTemplateDialog(
                                viewModel,
                                dialogState = it,
                                onNavigateForResult,
                            )
                        }
                        // The sheet is composed only while the flag is true. hideAttachmentsSheet
                        // is given onLaunchAttachmentClick so it can clear that flag.
                        if (shouldShowAttachmentsSheet) {
                            AttachmentsSheet(
                                state = attachmentsSheetState,
                                supportsDocuments = featureAttributeUiState?.supportsDocuments ?: false,
                                attachmentTarget = currentAttachmentTarget,
                                onUiEvent = onSheetUiEvent,
                                hideSheet = remember(scope, attachmentsSheetState, onLaunchAttachmentClick) {
                                    {
                                        // currentAttachmentTarget is a delegated state, so the
                                        // target is read when the sheet is hidden, not when this
                                        // lambda was remembered.
                                        scope.launch {
                                            hideAttachmentsSheet(
                                                attachmentsSheetState = attachmentsSheetState,
                                                onLaunchAttachmentClick = onLaunchAttachmentClick,
                                                attachmentTarget = currentAttachmentTarget,
                                            )
                                        }
                                    }
                                },
                            )
                        }
                        // weight(1f) gives the form whatever height the Column has left, and
                        // BoxWithConstraints passes that height in as maxScreenHeight.
                        BoxWithConstraints(
                            modifier = Modifier.weight(1f),
                        ) {
                            // isAdd = true puts the shared edit form into create mode. Form events
                            // go to viewModel.onUiEvent with the navigation callbacks, while tab
                            // clicks go to raiseEvent.
                            FeatureEditScreen.FeatureEditScreenComposable(
                                maxScreenHeight = maxHeight,
                                fullState = featureAttributeUiState,
                                currentPage = selectedDisplayGroup,
                                isAdd = true,
                                onUiEvent = remember(viewModel, onNavigate, onNavigateForResult) {
                                    { event ->
                                        viewModel.onUiEvent(
                                            event = event,
                                            onNavigate = onNavigate,
                                            onNavigateForResult = onNavigateForResult,
                                        )
                                    }
                                },
                                onBack = onBack,
                                onTabClicked = onUiEvent,
                            )
                            // The progress dialog covers the form while the flag is set, and
                            // dismissing it calls hideProgressView.
                            if (showProgressView) {
                                ShowProgressDialog(
                                    text(SharedRes.strings.create_feature_progress),
                                    remember(viewModel) { { viewModel.hideProgressView() } },
                                )
                            }
                        }
                    }
                    // This second Box sits inside the outer Box and is aligned to the bottom, so
                    // the snackbar overlays the lower edge of the form.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter),
                    ) {
                        CustomSnackbar(
                            snackType = SnackbarType.INFO,
                            snackBarHostState = snackbarHostState,
                            modifier = Modifier.fillMaxWidth(),
                            removeSnack = remember(viewModel) {
                                {
                                    // Passing null to showSnackbar is how the screen clears the
                                    // current message when the snackbar is removed.
                                    viewModel.showSnackbar(null)
                                }
                            },

                        )
                    }
                }
            }
            // The domain-item sheet sits outside the null check, so it can appear even while
            // attributes are loading. It shares onSheetUiEvent with the attachments sheet and is
            // closed through dismissSheetContent.
            GISFeatureItemScreen.ScreenBottomSheetGis(
                sheetOf = domainItemSheetContent,
                onUiEvent = onSheetUiEvent,
                dismiss = remember(viewModel) {
                    {
                        viewModel.gisFeatureHelper.dismissSheetContent()
                    }
                },
            )
        }
    }
}
