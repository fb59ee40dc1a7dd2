/*
 * Composes the body of the domain item detail screen, the main content plus every sheet and dialog
 * that can sit over it. Visibility comes from two sources: flows on DomainItemViewModel that are
 * read with collectAsState, and local rememberSaveable flags. Each flag drives its sheet state
 * through a LaunchedEffect and also gates whether the sheet is composed at all. User choices leave
 * the screen as DomainItemEvents through raiseEvent, as DomainItemsUiEvent through onUiEvent, or
 * as direct ViewModel calls. When the screen leaves composition, it asks for the item to be
 * unlocked and clears the selected asset.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FabPosition
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.ui.BottomSheetHost
import com.welvavex.kmp.compose.ui.ConfirmDialogProperties
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.kmp.compose.ui.MapLogicConditionDialog
import com.welvavex.kmp.compose.ui.common.ImageMarkupProperties
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.common.typeviews.comments.TypeViewCommentsAddSheet
import com.welvavex.kmp.compose.ui.common.typeviews.domainitems.convertToDomainItemListDisplayItems
import com.welvavex.kmp.compose.ui.common.typeviews.signature.SIGNATURE_STROKE_WIDTH_DP
import com.welvavex.kmp.compose.ui.common.typeviews.signature.ShowSignatureCaptureDialog
import com.welvavex.kmp.compose.ui.common.typeviews.signature.TypeViewSignatureDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.CommentsEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.ShowMoreActionSheet
import com.welvavex.kmp.compose.ui.content.imagemarkup.ImageMarkupState
import com.welvavex.kmp.compose.ui.content.module.ui.AddCommentsForm
import com.welvavex.kmp.compose.ui.content.module.ui.AttachmentsSheet
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource
import dev.icerock.moko.resources.desc.PluralFormatted
import dev.icerock.moko.resources.desc.StringDesc
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import moe.tlaster.precompose.navigation.rememberNavigator
import kotlin.jvm.internal.Ref

object DomainItemScreen {

    /**
     * Builds the whole screen from caller-owned state (the pager, the attachments sheet, the
     * signature flag and displayItem) and from state it remembers itself. The main layout is
     * delegated to ScaffoldContent. Every overlay is composed here, after the Scaffold, so it
     * draws above the content.
     */
    @OptIn(
        ExperimentalMaterial3Api::class)
    @Composable
    private fun ContentBody(viewModel: DomainItemViewModel,
                            scope: CoroutineScope,
                            onAttachEvent: (DocumentActionTarget?, Boolean) -> Unit,
                            onAttachQuickActionClicked: (Long?) -> Unit,
                            attachmentsSheetState: SheetState,
                            raiseEvent: (DomainItemEvents) -> Unit,
                            onFieldValueChanged: (TypeViewAttachmentsUIEvent) -> Unit,
                            onUiEvent: (DomainItemsUiEvent) -> Unit,
                            snackbarState: SnackbarState?,
                            selectedAttribute: AttributeUiState?,
                            pagerState: PagerState,
                            showAssetDeleteConfirmationDialog: State<Boolean>,
                            actions: List<*>?,
                            onNavigateForResult: (String, String?) -> Unit,
                            attributesUiState: AttributesUiState,
                            domainItemUiState: DomainItemUiState?,
                            header: DetailsHeader?,
                            showAttachmentsSheet: Boolean,
                            attachmentTarget: DocumentActionTarget?,
                            onBack: () -> Unit,
                            showSignatureDialog: MutableState<Boolean>,
                            displayItem: Ref.ObjectRef<Any?>,
                            onNavigate: (String) -> Unit,
                            snackBarDelegate: SnackbarDelegate,
                            showAttributesEditorView: Boolean,
                            showBottomSheetActionButtons: Boolean,
                            autoScrollToPageWithValidationError: Boolean,
                            selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
                            isOpenInWebEnabled: MutableState<Boolean>,
                            focusRequester: FocusRequester,
                            isSaveEnabled: Boolean,
                            isCreate: Boolean
    ) {
        // Each local sheet has a SheetState and a saveable Boolean flag. The flag decides whether
        // the sheet is composed. The SheetState runs the show and hide animation.
        val actionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val showActionsSheet = rememberSaveable { mutableStateOf(false) }
        val displayGroupSheetState =
            rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val showDisplayGroupSheet = rememberSaveable { mutableStateOf(false) }
        val weatherSheetState = rememberModalBottomSheetState()
        val showWeatherSheet = rememberSaveable { mutableStateOf(false) }
        val weatherLocationSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val showWeatherLocationSheet = rememberSaveable { mutableStateOf(false) }

        val showAddCommentsForm = viewModel.showAddCommentsForm.collectAsState()
        val showAddCommentsOptionMenu = viewModel.showAddCommentsOptionMenu.collectAsState()
        val showFieldTypeAddCommentsForm = viewModel.showFieldTypeAddCommentsForm.collectAsState()
        val showFieldSpecificAttachmentSheet = viewModel.showAddAttachmentsSheet.collectAsState()

        // Keyed on the visibility flag, so this runs each time the flag changes and acts only when
        // it turns true. It clears the attachment target and the quick-action id, then opens the
        // shared attachments sheet. The show is launched in the outer scope, so a restart of this
        // effect does not cancel the opening animation.
        LaunchedEffect(showFieldSpecificAttachmentSheet.value.isVisible) {
            if (showFieldSpecificAttachmentSheet.value.isVisible) {
                onAttachEvent(null, true)
                onAttachQuickActionClicked(null)
                scope.launch {
                    attachmentsSheetState.show()
                }
            }
        }

        val showMoreActionsSheet = rememberSaveable { mutableStateOf(false) }
        val bottomSheetNavigator = rememberNavigator("activityDetailBottomsheetNavigator")
        // Default peek height is 350.dp. It is handed to onBottomSheetValueChange and to
        // ScaffoldContent, so both read and write the same value.
        val peekHeight = remember { mutableStateOf(350.dp) }
        // The standard sheet starts Hidden, and skipHiddenState = false keeps Hidden reachable.
        // Every requested value change goes through onBottomSheetValueChange, and its Boolean
        // result decides whether the sheet accepts the change.
        val bottomSheetScaffoldState = rememberBottomSheetScaffoldState(
            rememberStandardBottomSheetState(
                initialValue = SheetValue.Hidden,
                confirmValueChange = { sheetValue ->
                    onBottomSheetValueChange(viewModel, peekHeight, sheetValue)
                }, skipHiddenState = false
            )
        )
        val showCircularProgressBar = viewModel.showCircularProgressBar.collectAsState()
        val hierarchyListMoreActionsSheetState =
            rememberModalBottomSheetState(skipPartiallyExpanded = true)

        val addCommentsOptionMenuSheetState =
            rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // Mirrors the ViewModel flag onto the option-menu sheet: true shows it, false hides it.
        LaunchedEffect(showAddCommentsOptionMenu.value) {
            if (showAddCommentsOptionMenu.value) {
                addCommentsOptionMenuSheetState.show()
            } else {
                addCommentsOptionMenuSheetState.hide()
            }
        }
        // Raised from an effect keyed on the flag, so it fires once each time the flag turns
        // true.
        LaunchedEffect(showAddCommentsOptionMenu.value) {
            if (showAddCommentsOptionMenu.value) {
                raiseEvent(DomainItemEvents.OnAddCommentsMenuEvent(CommentsEvents.AddComment))
            }
        }

        val addCommentsFormSheetState =
            rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // Keeps the add-comments form sheet in step with the ViewModel flag, the same way as the
        // option menu.
        LaunchedEffect(showAddCommentsForm.value) {
            if (showAddCommentsForm.value) {
                addCommentsFormSheetState.show()
            } else {
                addCommentsFormSheetState.hide()
            }
        }
        // The form is composed only while the flag is true, so its remembered comment id is
        // dropped each time the form closes.
        if (showAddCommentsForm.value) {
            // The item's values carry the private comment permission as a string flag
            val canAddPrivateComment = viewModel.domainItemData?.values_json?.valuesMap
                ?.get("CanAddPrivateComment")?.jsonPrimitive?.contentOrNull?.toBoolean()
            // Captures initialCommentId once, when the form is first composed. Later changes to
            // the ViewModel value are not picked up until the form closes and opens again.
            val commentId = remember { mutableStateOf(viewModel.initialCommentId) }
            val attachments = viewModel.commentAttachmentItems.collectAsState()
            AddCommentsForm.Content(
                addCommentsFormSheetState,
                canAddPrivateComment ?: false,
                commentId.value,
                attachments.value,
                {
                    // The sheet animates closed before HideAddCommentsForm is raised. The event is
                    // expected to clear the flag that removes the form from composition.
                    scope.launch {
                        addCommentsFormSheetState.hide()
                        raiseEvent(DomainItemEvents.HideAddCommentsForm)
                    }
                },
                { isPrivate, commentText, id ->
                    onConfirmAddComments(
                        scope, addCommentsFormSheetState, raiseEvent, isPrivate, commentText, id
                    )
                },
                { id ->
                    onAddCommentAttachment(
                        scope, onAttachEvent, onAttachQuickActionClicked, attachmentsSheetState, id
                    )
                },
                { event -> onFieldValueChanged(event) }
            )
        }

        val addFieldTypeCommentsFormSheetState: SheetState =
            rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // The field-type comment sheet follows showFieldTypeAddCommentsForm, the same way as the
        // general comment form.
        LaunchedEffect(showFieldTypeAddCommentsForm.value) {
            if (showFieldTypeAddCommentsForm.value) {
                addFieldTypeCommentsFormSheetState.show()
            } else {
                addFieldTypeCommentsFormSheetState.hide()
            }
        }
        val fieldTypeCommentsPublicPrivateEnabled =
            viewModel.fieldTypeCommentsPublicPrivateEnabled.collectAsState()
        if (showFieldTypeAddCommentsForm.value) {
            TypeViewCommentsAddSheet.CommentsSheet(
                addFieldTypeCommentsFormSheetState,
                SharedRes.strings.add_comment.text(),
                fieldTypeCommentsPublicPrivateEnabled.value,
                false,
                true,
                onDismiss = {
                    scope.launch {
                        // Hide finishes before HideFieldTypeAddCommentsForm is raised, so the
                        // sheet slides out before the flag drops it.
                        addFieldTypeCommentsFormSheetState.hide()
                        raiseEvent(DomainItemEvents.HideFieldTypeAddCommentsForm)
                    }
                },
                onConfirmAddComments = { isPrivate, commentText ->
                    onConfirmFieldTypeComment(
                        scope, addFieldTypeCommentsFormSheetState, raiseEvent, isPrivate, commentText
                    )
                })
        }

        // Create classification sheet
        val showCreatableClassificationsSheet = rememberSaveable { mutableStateOf(false) }
        val localUriHandler = LocalUriHandler.current

        // The handler lambda is created once and kept in a MutableState. It holds the callbacks,
        // sheet states and flags captured on first composition. Both ScaffoldContent and
        // ShowMoreActionSheet receive it, so quick actions behave the same from either place.
        val onQuickActionItemsClicked = remember {
            mutableStateOf<(QuickActionItems) -> Unit>({ item ->
                onQuickActionItemClicked(
                    onUiEvent,
                    scope,
                    viewModel,
                    raiseEvent,
                    onNavigate,
                    onAttachEvent,
                    onAttachQuickActionClicked,
                    attachmentsSheetState,
                    showMoreActionsSheet,
                    showCreatableClassificationsSheet,
                    localUriHandler,
                    item
                )
            })
        }

        // Routes a chosen action id. Ids that pass isWorkActionShort become ActionTokenReceived;
        // every other id becomes ActionFormsRequest.
        val onActionSelected: (String) -> Unit = { actionId ->
            onUiEvent(
                if (actionId.isWorkActionShort()) DomainItemsUiEvent.ActionTokenReceived(actionId) else
                    DomainItemsUiEvent.ActionFormsRequest(actionId)
            )
        }

        val weatherInformationState = viewModel.weatherInformationState.collectAsState()
        // The classification sheet is drawn by the ViewModel's delegate. Choosing a type asks for
        // its creation form through AddCreatableClassificationForm. Dismissing only resets the
        // local flag.
        if (showCreatableClassificationsSheet.value) {
            viewModel.creatableClassificationSheetDelegate
                .CRAClassificationSheet(
                    helper = viewModel.createDomainItemHelper,
                    scope = scope,
                    onNameSelected = { domainItemType ->
                        onUiEvent(
                            DomainItemsUiEvent.AddCreatableClassificationForm(domainItemType)
                        )
                    },
                    onDismiss = {
                        showCreatableClassificationsSheet.value = false
                    })
        }

        // The text comes from messageResource when present, otherwise from the raw message; with
        // neither, nothing is shown. Keying on message and type means the same text with the same
        // type does not show twice while it stays in state. The ViewModel state is cleared after
        // showSnackBar returns.
        snackbarState?.let { state ->
            (state.messageResource?.text() ?: state.message)?.let { message ->
                LaunchedEffect(message, state.type) {
                    snackBarDelegate.showSnackBar(message, state)
                    viewModel.clearSnackbarState()
                }
            }
        }

        val shouldShowWeatherWidget = remember { mutableStateOf(false) }

        // Recomputed on every recomposition. It is true when at least one related item of the
        // selected attribute has showViewOnMap set.
        val showViewOnMap =
            convertToDomainItemListDisplayItems(selectedAttribute?.relatedDomainItems).any { item ->
                item.showViewOnMap
            }

        // On each page change, asks the ViewModel whether the current page has the weather widget
        // enabled.
        LaunchedEffect(pagerState.currentPage) {
            shouldShowWeatherWidget.value = viewModel.isWeatherWidgetEnabled(pagerState.currentPage)
        }
        // Fetches weather only when the widget flag turns true. Example: moving from page 0
        // (enabled) to page 1 (enabled) leaves the flag true, so the effect does not restart and
        // no fetch runs for page 1.
        LaunchedEffect(shouldShowWeatherWidget.value) {
            if (shouldShowWeatherWidget.value) {
                viewModel.fetchWeatherInformation(pagerState.currentPage)
            }
        }

        // The floating action button is centred. innerPadding is forwarded so ScaffoldContent can
        // keep clear of the Scaffold's bars.
        Scaffold(floatingActionButtonPosition = FabPosition.Center) { innerPadding ->
            ScaffoldContent(
                attributesUiState,
                viewModel,
                showAttributesEditorView,
                bottomSheetScaffoldState,
                showBottomSheetActionButtons,
                peekHeight,
                onNavigate,
                onNavigateForResult,
                bottomSheetNavigator,
                scope,
                hierarchyListMoreActionsSheetState,
                raiseEvent,
                localUriHandler,
                selectedAttribute,
                showViewOnMap,
                onUiEvent,
                header,
                onFieldValueChanged,
                onQuickActionItemsClicked,
                domainItemUiState,
                autoScrollToPageWithValidationError,
                pagerState,
                selectedDisplayGroupItem,
                isOpenInWebEnabled,
                focusRequester,
                showWeatherSheet,
                weatherSheetState,
                showDisplayGroupSheet,
                displayGroupSheetState,
                shouldShowWeatherWidget,
                weatherInformationState,
                actions,
                onActionSelected,
                showActionsSheet,
                actionsSheetState,
                isSaveEnabled,
                isCreate,
                showCircularProgressBar,
                innerPadding
            )
        }

        if (showAssetDeleteConfirmationDialog.value) {
            // Counts only when the attribute is multi-select and has a non-empty selection;
            // otherwise 0. Example: 3 selected ids on a multi-select attribute gives 3, and a
            // single-select attribute gives 0.
            val selectedDomainItemsCount =
                if (selectedAttribute?.multiSelect == true &&
                    selectedAttribute.multiSelectUiState.selectedDomainItemIds.isNotEmpty()
                ) selectedAttribute.multiSelectUiState.selectedDomainItemIds.size else 0
            // Asset removal uses the plural resources throughout. The title receives the count as
            // both the quantity and the format argument, and the message receives it only as the
            // quantity.
            val (dialogTitle, dialogMessage) =
                if (selectedAttribute?.columnName == "assetToInspect") {
                    Pair(
                        StringDesc.PluralFormatted(
                            SharedRes.plurals.remove_assets_title_plural,
                            selectedDomainItemsCount,
                            selectedDomainItemsCount
                        ).text(),
                        StringDesc.PluralFormatted(
                            SharedRes.plurals.remove_assets_message_plural,
                            selectedDomainItemsCount
                        ).text()
                    )
                } else {
                    // Maps the column to a type name. cw_inspections means inspection,
                    // cw_workorders means work order, and any other column, or no attribute at
                    // all, means service request.
                    val itemTypeName = when (selectedAttribute?.columnName) {
                        "cw_inspections" -> SharedRes.strings.inspection.text()
                        "cw_workorders" -> SharedRes.strings.work_order.text()
                        else -> SharedRes.strings.service_request.text()
                    }
                    // Exactly one selected item picks the singular title. Any other count,
                    // including 0, uses the plural title with the count and the type name.
                    val title = if (selectedDomainItemsCount == 1) {
                        SharedRes.strings.remove_work_activity_title.text(itemTypeName)
                    } else {
                        SharedRes.strings.remove_work_activities_title.text(
                            selectedDomainItemsCount, itemTypeName
                        )
                    }
                    Pair(
                        title,
                        StringDesc.PluralFormatted(
                            SharedRes.plurals.remove_work_activities_message_title,
                            selectedDomainItemsCount,
                            itemTypeName
                        ).text()
                    )
                }
            GenericDialog(description = "",
                properties = GenericDialogProperties(
                    dialogTitle,
                    dialogMessage,
                    confirmText = SharedRes.strings.remove_asset_from_domain_item.text(),
                    dismissText = SharedRes.strings.cancel.text(),
                    confirmButtonStyle = ButtonStyle.ERROR_SOLID,
                ),
                onConfirmDelete = { confirmText ->
                    onConfirmRemoveDomainItems(
                        scope, selectedAttribute, viewModel, onUiEvent, confirmText
                    )
                },
                onDismiss = {
                    scope.launch {
                        viewModel.hideAssetDeleteConfirmationDialog()
                    }
                })
        }


        // The error dialog stays up while showErrorDialog holds a message. Dismissing writes null
        // straight back to that state.
        val domainItemDetailsState = viewModel.showErrorDialog.collectAsState()
        domainItemDetailsState.value?.let { errorMessage ->
            MapLogicConditionDialog(
                confirmDialogProperties = ConfirmDialogProperties(
                    title = stringResource(SharedRes.strings.case_unable_to_create_case_title),
                    description = errorMessage
                ), onDismiss = {
                    viewModel.showErrorDialog.value = null
                })
        }

        // Both the flag and a non-empty action list are needed. With no actions, the sheet stays
        // hidden even if the flag is set.
        if (showActionsSheet.value && !actions.isNullOrEmpty()) {
            ResponsiveBottomSheetDialog(
                true,
                actionsSheetState,
                SharedRes.strings.take_action.text(),
                contentDescription = SharedRes.strings.take_action.text(),
                onDismiss = {
                    scope.launch {
                        // The flag is reset in invokeOnCompletion, which also runs if the hide is
                        // cancelled. This way the sheet is always removed from composition after a
                        // dismiss.
                        actionsSheetState.hide()
                    }.invokeOnCompletion {
                        showActionsSheet.value = false
                    }
                }
            ) { isExpanded ->
                ActionsSheetContent(
                    actions, scope, actionsSheetState, showActionsSheet, onActionSelected, isExpanded
                )
            }
        }

        // The weather sheet content receives the location sheet's flag and state, so the location
        // picker is opened from inside this sheet.
        if (showWeatherSheet.value) {
            ResponsiveBottomSheetDialog(
                showWeatherSheet.value,
                weatherSheetState,
                SharedRes.strings.weather.text(),
                onDismiss = {
                    dismissWeatherSheet(scope, weatherSheetState, showWeatherSheet)
                }
            ) { isExpanded ->
                WeatherSheetContent(
                    scope,
                    showWeatherLocationSheet,
                    weatherLocationSheetState,
                    weatherInformationState,
                    viewModel,
                    pagerState,
                    weatherSheetState,
                    showWeatherSheet,
                    isExpanded
                )
            }
        }

        // The location sheet is a separate top-level sheet, so it can stay open on top of the
        // weather sheet.
        if (showWeatherLocationSheet.value) {
            ResponsiveBottomSheetDialog(
                showWeatherLocationSheet.value,
                weatherLocationSheetState,
                SharedRes.strings.location.text(),
                onDismiss = {
                    dismissSheet(scope, weatherLocationSheetState, showWeatherLocationSheet)
                }
            ) { isExpanded ->
                WeatherLocationSheetContent(
                    scope,
                    viewModel,
                    weatherLocationSheetState,
                    showWeatherLocationSheet,
                    weatherInformationState,
                    isExpanded
                )
            }
        }

        val formsListState = viewModel.formListItems.collectAsState()
        // Reads the ViewModel's own MutableState flag. The form list is loaded into the
        // ViewModel's bottom sheet delegate, and BottomSheetHost draws it. Picking an item is
        // handled by onFormItemSelected, which may navigate for a result.
        if (viewModel.showFormList.value) {
            viewModel.showFormList(formListsItems = formsListState.value,
                title = SharedRes.strings.add_form.text())
            { selectedItem ->
                onFormItemSelected(formsListState, viewModel, onNavigateForResult, selectedItem)
            }
            BottomSheetHost(
                delegate = viewModel.bottomSheetDelegate,
                scope = scope
            ) {
                // On host dismissal, the flag is cleared first and then the delegate's sheet is
                // hidden, so the list is not pushed again on the next recomposition.
                viewModel.showFormList.value = false
                viewModel.hideBottomSheet()
            }
        }

        if (showDisplayGroupSheet.value) {
            DisplayGroupSelection(
                scope,
                attributesUiState,
                displayGroupSheetState,
                pagerState,
                { _ ->
                    scope.launch {
                        // Once the hide finishes, the flag is reset only if the sheet is really no
                        // longer visible. If the hide was cancelled and the sheet is still
                        // showing, it stays composed.
                        displayGroupSheetState.hide()
                    }.invokeOnCompletion {
                        if (!displayGroupSheetState.isVisible) {
                            showDisplayGroupSheet.value = false
                        }
                    }
                },
                { event -> raiseEvent(event) }
            )
        }

        // Shown whenever the UI state carries alert data. Clearing that data is left to whoever
        // produced it.
        if (domainItemUiState?.alertDialogUiState != null) {
            AlertDialog(domainItemUiState.alertDialogUiState)
        }

        // Always composed; its own visibility is controlled by showMoreActionsSheet. It receives
        // the current quick-action handler and the open-in-web URL, which may be null.
        ShowMoreActionSheet(
            viewModel.creatableClassificationSheetDelegate,
            viewModel.createDomainItemHelper,
            domainItemUiState?.openInWebAppUrl,
            header,
            scope,
            showMoreActionsSheet,
            onQuickActionItemsClicked.value,
            onUiEvent
        )

        // Visibility of the attachments sheet is owned by the caller. On dismiss, the sheet is
        // hidden first, then the caller is told attachment mode ended for the current target, and
        // then the ViewModel is notified.
        if (showAttachmentsSheet) {
            AttachmentsSheet(
                attachmentsSheetState,
                attributesUiState.supportsDocuments,
                attachmentTarget,
                onUiEvent,
                onDismiss = {
                    scope.launch {
                        attachmentsSheetState.hide()
                        onAttachEvent(attachmentTarget, false)
                        viewModel.onAttachmentsSheetDismissed()
                    }
                },
            )
        }

        // Runs each time closeScreen changes, and navigates back only when it is true.
        LaunchedEffect(domainItemUiState?.closeScreen) {
            if (domainItemUiState?.closeScreen == true) {
                onBack()
            }
        }

        // Keyed on Unit, so it is set up once, and onDispose runs only when the screen leaves
        // composition. There it raises the unlock event for the item.
        DisposableEffect(Unit) {
            onDispose {
                raiseEvent(DomainItemEvents.UnlockDomainItem)
            }
        }

        // A separate one-time effect, so clearing the selected asset runs on leaving composition
        // independently of the unlock.
        DisposableEffect(Unit) {
            onDispose {
                viewModel.clearSelectedAsset()
            }
        }

        // The dialog needs the caller's flag to be true and displayItem to hold a signature item;
        // any other element type shows nothing.
        if (showSignatureDialog.value && displayItem.element != null &&
            displayItem.element is TypeViewSignatureDisplayItem
        ) {
            // The markup for the signature pad is set up with clear-all disabled, the signature
            // stroke width, black ink and rotation allowed.
            val imageMarkupState = ImageMarkupState().apply {
                setMarkupProperties(
                    properties = ImageMarkupProperties(
                        canClearAll = false,
                        defaultStrokeWidth = SIGNATURE_STROKE_WIDTH_DP,
                        defaultColor = Color.Black,
                        shouldAllowSignatureRotation = true
                    )
                )
            }
            ShowSignatureCaptureDialog(
                imageMarkupState,
                displayItem.element as TypeViewSignatureDisplayItem,
                false,
                showSignatureDialog,
                onUiEvent
            )
        }
    }
}
