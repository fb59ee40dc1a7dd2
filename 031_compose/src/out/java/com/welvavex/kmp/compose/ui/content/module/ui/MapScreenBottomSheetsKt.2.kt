/*
 * Composes the detail header for a selected map feature along with an attachments dialog, two
 * classification bottom sheets and an optional in-app web view. Local MutableState flags control
 * which of these appear. Header callbacks set the flags and the dismiss callbacks clear them.
 * Header actions go through detailHeaderActionClicked, which switches on the action's type string.
 * Attachment results come back through the navigation host's result flow under
 * GET_ATTACHMENTS_REQUEST_CODE and become AttachmentUploadedEvent calls on the view model. The web
 * view shows only when several conditions read from the view model's state all hold.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetailHeaderBottomSheet(
    mapViewModel: MapViewModel,
    onNavigate: (routeName: String) -> Unit,
    onNavigateForResult: (routeName: String, requestCode: String) -> Unit,
    onBackWithResult: ((Any) -> Unit)?,
    modifier: Modifier
) {
    // These MutableState holders are remembered, so they survive recomposition. The holders
    // themselves, not their values, are passed to helper functions so those helpers can open or
    // close sheets.
    var showAttachmentsSheet = remember { mutableStateOf(false) }
    var showCreatableClassificationsSheet = remember { mutableStateOf(false) }
    var showCreateRelatedActivityClassificationsSheet = remember { mutableStateOf(false) }
    var isOpenInWebEnabled = remember { mutableStateOf (false)}
    // This runs on every composition of this function, so the shared sheetActiveState is set back
    // to false each time the header recomposes.
    sheetActiveState.value = false

    // Dismissing the dialog clears the flag. Because shouldActionBeVisible depends on the same
    // flag, the web view stays suppressed while this dialog is open.
    if (showAttachmentsSheet.value) {
        AttachmentScreenDialog(mapViewModel, dismissAttachmentSheet = {
            showAttachmentsSheet.value = false
        })
    }

    // The header state is rebuilt from the current flag values, so it follows the attachments and
    // open-in-web flags.
    val expandablePanelHeaderState: ExpandablePanelHeaderState = rememberExpandablePanelHeaderState(
        showAttachmentsSheet = showAttachmentsSheet.value,
        isOpenInWebEnabled = isOpenInWebEnabled.value,
    )

    val isAttachmentsSheetShownDerived: Boolean = showAttachmentsSheet.value // the derived one is for CommonDetailHeader; showAttachmentSheet is local in this function
    // With skipPartiallyExpanded set to true, both sheets open straight to full height with no
    // half-expanded stop. The creatable sheet's state is also passed to helpers so they can drive
    // it from coroutines.
    val creatableClassificationSheetState: SheetState =  rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val createRelatedActivityClassificationSheetState: SheetState =  rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Coroutines launched in this scope are cancelled when the function leaves composition. They
    // run the sheet operations that need a coroutine.
    val coroutineScope: CoroutineScope = rememberCoroutineScope()
    // This is not remembered, so each recomposition creates a new navigator instance.
    val createActivityScreenNavigator: CreateActivityNavigator = CreateActivityNavigatorListener()

    val baseUrl = Config.getBaseUrl()

    // This flag is set only by a GISFEATURE header action. The dismiss request clears it again.
    if (showCreatableClassificationsSheet.value) {
        CommonModalBottomSheet(onDismissRequest = {
            showCreatableClassificationsSheet.value = false
        }, sheetState = creatableClassificationSheetState) {
            // Choosing an activity type hands off to activityTypeSelected, which receives the
            // sheet state and the flag together with the chosen item.
            CreatableClassificationsBottomSheetScreen(mapViewModel.uiState, mapViewModel.uiState, {
                activityTypeSelected(coroutineScope, creatableClassificationSheetState, showCreatableClassificationsSheet, mapViewModel, it)
            })
        }
    }

    if (showCreateRelatedActivityClassificationsSheet.value) {
        CommonModalBottomSheet(onDismissRequest = {
            showCreateRelatedActivityClassificationsSheet.value = false
        }, sheetState = createRelatedActivityClassificationSheetState) {
            // The third argument closes this sheet. The fourth receives the chosen classification
            // id and forwards it to classificationIdSelected.
            ClassificationsForRelatedActivitiesBottomSheetScreen(navigator = createActivityScreenNavigator, mapViewModel, 1, {
                showCreateRelatedActivityClassificationsSheet.value = false
            }, {
                classificationIdSelected(mapViewModel, it)
            })
        }
    }

    // Finds the first action state keyed ATTACH_MEDIA and is true only if one of its display items
    // has the FILE_UPLOAD feature and is enabled. A missing key, null items or no match all give
    // false.
    val shouldOpenInWebActionDisplayed: Boolean = (mapViewModel.uiState.collectAsStateWithLifecycle().value as CommonMapUiState).actionsState.firstOrNull {
        it.key == "ATTACH_MEDIA"
    }?.actionDisplayItems?.any {
        it.feature == ActionFeature.FILE_UPLOAD && it.isEnabled
    } ?: false


    GPLogger.d(mapViewModel, "MapScreen", "Action displayed = $shouldOpenInWebActionDisplayed")

    // Attachment results handled here end up as view model events. The module navigator simply
    // forwards screen name and request code to onNavigateForResult.
    HandleAttachmentResult(
        mapViewModel = mapViewModel,
        onNavigate = {
            onNavigate(it)
        },
        onNavigateForResult = { route, requestCode ->
            onNavigateForResult(route, requestCode)
        },
        getAttachmentsResultListenerNavigator = object : GetAttachmentsResultListener {
            override fun onResultReceived(
                attachments: List<V3Attachment>,
                gisFeatureEditsLogsId: Long,
                gisFeatureGuid: String?,
                localAttachmentId: Long?
            ) {
                GPLogger.d(
                    mapViewModel,
                    "MapScreen",
                    "In GetAttachmentsResultListener onResultReceived"
                )
                // Each returned attachment produces exactly one AttachmentUploadedEvent. An empty
                // list sends nothing.
                attachments.forEach { attachment ->
                    GPLogger.d(
                        mapViewModel,
                        "MapScreen",
                        "GetAttachmentsResultListener, Attachment : ${attachment.filePath}"
                    )
                    // The file name is the last segment after splitting on slashes, for example
                    // "a/b/photo.jpg" gives "photo.jpg". A path with no slash is used whole. The
                    // feature guid and layer id come from AppPreferences.selectedFeature and are
                    // null when no feature is selected.
                    val filePathSegments = attachment.filePath.split("/")
                    mapViewModel.onMapEvent(
                        MapEvent.AttachmentUploadedEvent(
                            attachmentGUID = attachment.gUID,
                            gisFeatureEditsLogsId = gisFeatureEditsLogsId,
                            sourceType = SourceType.CAPTURED_ATTACHMENT_WITH_FEATURE,
                            attachmentFunction = AttachmentFunction.ON_ATTACH,
                            fileName = filePathSegments[filePathSegments.size - 1],
                            gisFeatureGuid = AppPreferences.selectedFeature?.gisFeatureGuid,
                            layerId = AppPreferences.selectedFeature?.layerId,
                            vertexGUID = attachment.vertexGuid,
                            attachmentGuid = attachment.gUID,
                            activityGUID = attachment.vertexGuid
                        )
                    )
                }
            }
        },
        mapModuleNavigator = MapModuleNavigatorListener { screenName, requestCode ->
            onNavigateForResult(screenName, requestCode)
        }
    )

    // The header's attachment click opens the dialog, its open-in-web click arms the web view, and
    // every action click is dispatched by type through detailHeaderActionClicked.
    val isDetailHeaderVisible: Boolean = CommonDetailHeader(
        mapViewModel = mapViewModel,
        isAttachmentsSheetShown = isAttachmentsSheetShownDerived,
        baseUrl = baseUrl,
        modifier = modifier,
        onNavigate = onNavigate,
        onNavigateForResult = onNavigateForResult,
        onBack = onBackWithResult,
        onAttachmentClick = {
            showAttachmentsSheet.value = true
        },
        onOpenInWebClick = {
            isOpenInWebEnabled.value = true
        },
        onActionClicked = {
            detailHeaderActionClicked(it, coroutineScope, onBackWithResult, mapViewModel, onNavigate, onNavigateForResult, creatableClassificationSheetState, showCreatableClassificationsSheet, showCreateRelatedActivityClassificationsSheet)
        },
        onActionsClick = {},
        expandablePanelHeaderState = expandablePanelHeaderState
    )

    // The Boolean returned by the actions panel is the first gate on the web view below.
    val isActionsPanelVisibl: Boolean = IdentifyResultActionsPanel(mapViewModel = mapViewModel, onNavigate = onNavigate, onNavigateForResult = onNavigateForResult)

    val shouldActionBeVisible: Boolean = !showAttachmentsSheet.value
    val responsibleComponent: ResponsibleComponents? = mapViewModel.init?.responsibleComponent
    // A custom trace result counts only when the responsible component is CustomTracing and the
    // user is a pro user. Either condition alone is not enough.
    val isCustomTraceIdentifyResult: Boolean = responsibleComponent == ResponsibleComponents.CustomTracing && AppPreferences.isProUser
    val isDomainLayerPath: Boolean = responsibleComponent == ResponsibleComponents.DomainNetworkLayer

    GPLogger.d((shouldOpenInWebActionDisplayed || isCustomTraceIdentifyResult), "MapScreen", "isOpenInWeb or isCustomTraceIdentifyResult")

    val isDomainLayerActionItems = isDomainLayerActionItems(mapViewModel.uiState)
    // Worked case: the panel is visible, the attachments dialog is closed, domain layer action
    // items are present, FILE_UPLOAD is enabled under ATTACH_MEDIA, and open-in-web was clicked.
    // Only then is the web view shown; if any one of these is false, nothing is drawn.
    if (isActionsPanelVisibl && shouldActionBeVisible && isDomainLayerActionItems) {
        if (shouldOpenInWebActionDisplayed || isCustomTraceIdentifyResult) {
            if (isOpenInWebEnabled.value) {
                // The URL is read from the state flow's current value at composition time, not
                // from the lifecycle-collected state used above.
                CommonWebView(
                    onBack = onBackWithResult,
                    url = (mapViewModel.uiState.value as CommonMapUiState).webProperties.uiModel.url,
                )
                // The flag is cleared once the web view leaves the composition, so opening it again
                // needs another onOpenInWebClick.
                DisposableEffect(Unit) {
                    // If any gating condition turns false, this branch also leaves composition, so
                    // the flag is reset in that case too.
                    onDispose {
                        isOpenInWebEnabled.value = false
                    }
                }
            }
        }
    }

}

// Dispatches a header action by its type; unknown types go to the view model as a domain item action.
@OptIn(ExperimentalMaterial3Api::class)
private fun detailHeaderActionClicked(actionDisplayItem: ActionDisplayItem, coroutineScope: CoroutineScope, onBackWithResult: ((Any) -> Unit)?, mapViewModel: MapViewModel, onNavigate: (routeName: String) -> Unit, onNavigateForResult: (routeName: String, requestCode: String) -> Unit, creatableClassificationSheetState: SheetState, showCreatableClassificationsSheet: MutableState<Boolean>, showCreateRelatedActivityClassificationsSheet: MutableState<Boolean>) {
    // Matching is by exact type string. ADD_CHILD_MODE hands the current gisAssetModel back to the
    // caller instead of opening anything.
    when (actionDisplayItem.type) {
            "GISFEATURE" -> {
                // The sheet is opened inside a coroutine from the composition scope, and it
                // receives both the sheet state and the flag that shows the sheet.
                coroutineScope.launch {
                    openCreatableClassificationsSheet(
                        creatableClassificationSheetState,
                        showCreatableClassificationsSheet
                    )
                }
            }
            "CREATE_RELATED_ACTIVITY" -> {
                showCreateRelatedActivityClassificationsSheet.value = true
            }
            "ADD_CHILD_MODE" -> {
                // With no result callback, ADD_CHILD_MODE does nothing at all.
                if (onBackWithResult != null) {
                    // set gisAssetModel in the result
                    onBackWithResult((mapViewModel.uiState.value as CommonMapUiState).gisAssetModel)
                }
            }
            else -> {
                // The navigation callbacks travel with the event, so the view model can route the
                // action by its id.
                mapViewModel.onMapEvent(
                    MapEvent.DomainItemActionEvent(
                        actionDisplayItem.id,
                        onNavigate,
                        onNavigateForResult,
                    )
                )
            }
        }
}

/**
 * Wraps selectActivityType in a launch so the non-suspending selection callback can start it. It
 * is cancelled if the composition scope ends.
 */
@OptIn(ExperimentalMaterial3Api::class)
private fun activityTypeSelected(coroutineScope: CoroutineScope, creatableClassificationSheetState: SheetState, showCreatableClassificationsSheet: MutableState<Boolean>, mapViewModel: MapViewModel, activityTypeDisplayItem: ActivityTypeDisplayItem) {
    coroutineScope.launch {
        selectActivityType(
            creatableClassificationSheetState,
            activityTypeDisplayItem,
            showCreatableClassificationsSheet,
            mapViewModel,
        )
    }
}

/**
 * Shows the related-activity classification list for a given asset. A selection sends
 * OnCreateRelatedActivityEvent through the view model's onIdentifyFeaturesEvent, with the related
 * attribute column looked up from the chosen classification id.
 */
@Composable
fun ClassificationBottomSheet(
    onDismissRequest: () -> Unit,
    navigator: CreateActivityNavigator,
    mapViewModel: MapViewModel,
    assetId: Long
) {
    ClassificationsForRelatedActivitiesBottomSheetScreen(navigator, mapViewModel, assetId, onDismissRequest) {
        mapViewModel.onIdentifyFeaturesEvent(
            IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent(
                classificationId = it,
                relatedAttributeColumn = mapViewModel.identifyFeaturesHelper.createDomainItemHelper.getRelatedActivityAttributeColumnName(it)
            )
        )
    }
}

/**
 * Builds the same related-activity event as ClassificationBottomSheet but sends it directly to
 * identifyFeaturesHelper rather than through the view model method.
 */
private fun classificationIdSelected(mapViewModel: MapViewModel, classificationId: String) {
    mapViewModel.identifyFeaturesHelper.onIdentifyFeaturesEvent(
        IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent(classificationId,
            relatedAttributeColumn = mapViewModel.identifyFeaturesHelper.createDomainItemHelper.getRelatedActivityAttributeColumnName(classificationId)
        ))
}

/**
 * Observes navigation results for the get-attachments request code and turns each returned list of
 * AttachmentResponse into calls on handleMultipleAttachmentResponse.
 */
@Composable
fun HandleAttachmentResult(
    mapViewModel: MapViewModel,
    onNavigate: (routeName: String) -> Unit,
    onNavigateForResult: (routeName: String, requestCode: String) -> Unit,
    getAttachmentsResultListenerNavigator: GetAttachmentsResultListener,
    mapModuleNavigator: MapModuleNavigator
) {
    // The same key names both the result flow and the bundle entry that holds the list.
    val requestKey = MapEvent.GET_ATTACHMENTS_REQUEST_CODE
    // The initial value is null, so nothing is handled until a result is emitted. Collection is
    // active only while the lifecycle is at least STARTED.
    val resultBundle =
        navigationHost.getResultFlow(requestKey).collectAsStateWithLifecycle(null).value

    // When the bundle has no list under the key, result is null and the let block is skipped.
    if (resultBundle != null) {
        val result = resultBundle.getParcelableArrayListCompat(
            requestKey,
            AttachmentResponse::class.java
        )

        // getAttachments wraps a GetAttachmentsEvent whose onNavigateForResult goes through
        // mapModuleNavigator. In onAttachmentAdded, the file name is the last slash segment of
        // filePathString, for example "x/y/a.png" gives "a.png". The FileUtilNew fallback applies
        // only when the path is null.
        result?.let { attachments ->
            handleMultipleAttachmentResponse(
                attachments,
                getAttachmentsResultListenerNavigator, getAttachments = { currentSelectedFeature: SelectedFeature, currentCameraState: CameraState, currentMediaGroupUUID: String, onNavigateToMapScreen: (Boolean) -> Boolean ->
                    getAttachments(
                        MapEvent.GetAttachmentsEvent(
                            currentSelectedFeature,
                            currentCameraState,
                            currentMediaGroupUUID,
                            onNavigateToMapScreen,
                            onNavigateForResult = { moduleName, requestKey ->
                                mapModuleNavigator.onNavigateForResult(moduleName, requestKey)
                            }
                        )
                    )
                },
                selectedFeature = AppPreferences.selectedFeature,
                onNavigateToMapScreen = { shouldNavigate ->
                    if (!shouldNavigate) {
                        // Navigation to the main map happens only when false is passed. Either
                        // way, the lambda returns whether a feature is still selected in
                        // AppPreferences.
                        onNavigate(
                            MapModuleScreens.MAIN_MAP
                        )
                    }
                    AppPreferences.selectedFeature != null
                }, onAttachmentAdded = { attachmentUiModel ->
                    val filePathSegments = attachmentUiModel.filePathString?.split("/")
                    GPLogger.i(
                        mapViewModel,
                        "MapScreen",
                        "in AttachmentResponse Life cycle : ${attachmentUiModel.toString()}"
                    )
                    mapViewModel.onMapEvent(
                        MapEvent.AttachmentUploadedEvent(
                            attachmentGUID = attachmentUiModel.attachmentId,
                            gisFeatureEditsLogsId = attachmentUiModel.gisFeatureEditsLogsId,
                            sourceType = attachmentUiModel.sourceType,
                            attachmentFunction = attachmentUiModel.attachmentFunction,
                            fileName = filePathSegments?.get(filePathSegments.size - 1)
                                ?: FileUtilNew.getFileNameWithoutExtension(
                                    FileUtilNew.getFileName(
                                        attachmentUiModel.filePathString ?: ""
                                    ) ?: ""
                                ),
                            localFilePath = attachmentUiModel.filePathString,
                            gisFeatureGuid = AppPreferences.selectedFeature?.gisFeatureGuid,
                            layerId = AppPreferences.selectedFeature?.layerId,
                            vertexGUID = attachmentUiModel.activityGUID,
                            attachmentGuid = attachmentUiModel.attachmentId,
                            activityGUID = attachmentUiModel.activityGUID
                        )
                    )
                },
                mapViewModel
            )
        }
    }
}
