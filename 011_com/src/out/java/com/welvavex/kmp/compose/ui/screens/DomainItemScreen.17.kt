/*
 * Builds the detail and edit screen for one domain item. A Scaffold hosts either a read-only web
 * attribute layout or a BottomSheetScaffold whose body shows the attribute tab pager, with an
 * optional weather widget above it. Modal sheets and dialogs are composed after the Scaffold. Each
 * one is shown while its flag is set, and the flag lives either in a local rememberSaveable state
 * or in a view model flow collected here. LaunchedEffects turn flag and page changes into sheet
 * show and hide animations and view model calls. User actions leave through raiseEvent, onUiEvent,
 * onFieldValueChanged, onNavigate or direct view model calls, and two dispose effects tell both
 * the event handler and the view model when the screen leaves composition.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FabPosition
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.BottomSheetHost
import com.welvavex.kmp.compose.ui.ConfirmDialogProperties
import com.welvavex.kmp.compose.ui.MapLogicConditionDialog
import com.welvavex.kmp.compose.ui.common.ImageMarkupProperties
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.common.typeviews.signature.SIGNATURE_STROKE_WIDTH_DP
import com.welvavex.kmp.compose.ui.common.typeviews.signature.ShowSignatureCaptureDialog
import com.welvavex.kmp.compose.ui.common.typeviews.signature.TypeViewSignatureDisplayItem
import com.welvavex.kmp.compose.ui.content.BottomSheetItem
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
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.stringResource
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import moe.tlaster.precompose.navigation.rememberNavigator

/**
 * Namespace object for the screen's composables. DomainItemContent is private, so only members of
 * this object can call it.
 */
object DomainItemScreen {

    /**
     * Composes the whole screen from state owned by the caller and by the view model. The caller
     * supplies the CoroutineScope used for every sheet animation, so those coroutines outlive the
     * effects that start them. showSignatureDialog is a MutableState shared with the caller, and
     * this function both reads and writes it through the signature dialog. displayItem is a plain
     * Ref, not Compose state, so it is only read when something else causes a recomposition.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Suppress("LongParameterList", "LongMethod", "CyclomaticComplexMethod")
    @Composable
    private fun DomainItemContent(
        viewModel: DomainItemViewModel,
        scope: CoroutineScope,
        onAttachEvent: (attachFieldName: String?, fieldCustomLabel: String?) -> Unit,
        onAttachQuickActionClicked: (ClassificationEntityProperty.EntityFactory.AttachWorkflow) -> Unit,
        attachmentsSheetState: SheetState,
        raiseEvent: (event: DomainItemEvents) -> Unit,
        onFieldValueChanged: (uiEvent: BaseDomainUiEvent) -> Unit,
        onUiEvent: (event: BaseDomainUiEvent) -> Unit,
        snackbarState: SnackbarState?,
        pagerState: PagerState,
        actions: List<HyperlinkIconType>?,
        onNavigateForResult: (String, Bundle) -> Unit,
        attributesUiState: AttributesUiState,
        domainItemUiState: DomainItemUiState?,
        header: DetailsHeader,
        showAttachmentsSheet: Boolean,
        attachmentTarget: DocumentActionTarget,
        onBack: () -> Unit,
        showSignatureDialog: MutableState<Boolean>,
        displayItem: Ref.ObjectRef<Any?>,
        onNavigate: (clickData: ClickData?) -> Unit,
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
        // Backs two sheets: the add-comments options sheet and the actions sheet. With
        // skipPartiallyExpanded set to true, show() opens the sheet straight to full height.
        val actionsSheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )
        // rememberSaveable keeps these flags across configuration changes and saved-state restore.
        // State held with plain remember, such as peekHeight and shouldShowWeatherWidget, goes
        // back to its initial value.
        val showActionsSheet = rememberSaveable {
            mutableStateOf(false)
        }
        val displayGroupSheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )
        val showDisplayGroupSheet = rememberSaveable {
            mutableStateOf(false)
        }
        val addCommentsOptionsSheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )
        val showAddCommentsOptionsSheet = rememberSaveable {
            mutableStateOf(false)
        }
        val showAddCommentsFormSheet = rememberSaveable {
            mutableStateOf(false)
        }
        // This is the only sheet state here with skipPartiallyExpanded = false, so the weather
        // sheet can rest half-open before it is dragged to full height.
        val weatherSheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = false
        )
        val showWeatherSheet = rememberSaveable {
            mutableStateOf(false)
        }
        val weatherLocationSheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )
        val showWeatherLocationSheet = rememberSaveable {
            mutableStateOf(false)
        }
        rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )

        // These three flags come from view model flows, so the view model decides when the comment
        // form, the comment option menu and the field attachment sheet appear. Local saveable
        // flags control the other sheets.
        val showAddCommentsForm by viewModel.showAddCommentsForm.collectAsState()
        val showAddCommentsOptionMenu by viewModel.showAddCommentsOptionMenu.collectAsState()
        val showFieldSpecificAttachmentSheet by viewModel.showAddAttachmentsSheet.collectAsState()

        // The effect is keyed only on isVisible. Changing fieldName or fieldCustomLabel while
        // isVisible stays true does not run it again. onAttachEvent runs before show(), so the
        // attachment target is set before the sheet appears. Launching in the caller's scope lets
        // show() finish even if the key change cancels the effect.
        LaunchedEffect(showFieldSpecificAttachmentSheet.isVisible) {
            if (showFieldSpecificAttachmentSheet.isVisible) {
                scope.launch {
                    onAttachEvent(
                        showFieldSpecificAttachmentSheet.fieldName,
                        showFieldSpecificAttachmentSheet.fieldCustomLabel
                    )
                    attachmentsSheetState.show()
                }
            }
        }

        val showMoreActionsSheet = rememberSaveable {
            mutableStateOf(false)
        }

        // Named navigator handed to the sheet content, so navigation inside the persistent bottom
        // sheet stays separate from screen navigation.
        val bottomSheetNavigator = rememberNavigator("activityDetailBottomsheetNavigator")

        // Peek height of the persistent sheet, starting at 350.dp. Sheet content can change it
        // through the state passed at DomainItemSheetContent. A value of 0.dp makes the scaffold
        // below hide the sheet.
        val peekHeight = remember { mutableStateOf(350.dp) }

        // The sheet starts Hidden, and skipHiddenState = false lets it return to Hidden.
        // confirmValueChange accepts every target value. Only Hidden also runs cleanup side
        // effects.
        val bottomSheetScaffoldState = rememberBottomSheetScaffoldState(
            bottomSheetState = rememberStandardBottomSheetState(
                initialValue = SheetValue.Hidden,
                confirmValueChange = { sheetValue ->
                    when (sheetValue) {
                        SheetValue.Hidden -> {
                            // On the way to Hidden, the view model closes its sheet and peekHeight
                            // goes back to 350.dp. Without the reset, a sheet closed at 0.dp would
                            // open next time at zero peek and be hidden again at once by the
                            // sheetPeekHeight check.
                            viewModel.closeBottomSheet()
                            peekHeight.value = 350.dp
                            hideComponentsWhenBSClosed(viewModel)
                            true
                        }

                        SheetValue.Expanded -> {
                            true
                        }

                        SheetValue.PartiallyExpanded -> {
                            true
                        }
                    }
                },
                skipHiddenState = false
            )
        )

        val showCircularProgressBar = viewModel.showCircularProgressBar.collectAsState()

        val hierarchyListMoreActionsSheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )
        // Sheet state for the comment option menu. The effect below drives it only from the view
        // model's showAddCommentsOptionMenu flag.
        val addCommentsOptionMenuSheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )
        // Mirrors the view model flag into the sheet animation: true calls show() and false calls
        // hide(). The effect restarts on each flag change and cancels any animation still running.
        LaunchedEffect(showAddCommentsOptionMenu) {
            if (showAddCommentsOptionMenu) {
                addCommentsOptionMenuSheetState.show()
            } else {
                addCommentsOptionMenuSheetState.hide()
            }
        }

        // Raised from an effect keyed on the flag, so it fires once each time the flag turns true.
        LaunchedEffect(showAddCommentsOptionMenu) {
            if (showAddCommentsOptionMenu) {
                raiseEvent(DomainItemEvents.OnAddCommentsMenuEvent(CommentsEvents.AddComment))
            }
        }

        val addCommentsFormSheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )

        // Keeps the comment form sheet in step with the view model flag, in the same way as the
        // option menu above.
        LaunchedEffect(showAddCommentsForm) {
            if (showAddCommentsForm) {
                addCommentsFormSheetState.show()
            } else {
                addCommentsFormSheetState.hide()
            }
        }

        // AddCommentsForm.Content is composed only while the flag is true, so all of its
        // remembered state is dropped when the flag turns false.
        if (showAddCommentsForm) {
            // Reads the CanAddPrivateComment entry from the item's values map. A missing item, map
            // or key gives null, which becomes false at the call below. String.toBoolean ignores
            // case: "True" gives true, and "yes" or "1" gives false.
            val canAddPrivateComment = viewModel.getDomainItemData()?.values_json
                ?.valuesMap?.get("CanAddPrivateComment")
                ?.jsonPrimitive?.contentOrNull?.toBoolean()

            // Takes initialCommentId once, when the form enters composition. A later change in the
            // view model is not seen until the form leaves and re-enters composition.
            val commentId = remember {
                mutableStateOf(viewModel.initialCommentId)
            }
            val attachments = viewModel.commentAttachmentItems.collectAsState()
            with(AddCommentsForm) {
                Content(
                    sheetState = addCommentsFormSheetState,
                    canAddPrivateComment = canAddPrivateComment ?: false,
                    currentCommentId = commentId.value,
                    attachments = attachments.value,
                    onDismissRequest = remember(scope, addCommentsFormSheetState, raiseEvent) {
                        {
                            // hide() suspends until the hide animation ends, so DismissForm is
                            // raised only after the sheet is fully closed.
                            scope.launch {
                                addCommentsFormSheetState.hide()
                                raiseEvent(DomainItemEvents.OnAddCommentsFormEvent(CommentsEvents.DismissForm))
                            }
                        }
                    },
                    onSubmitRequest = remember(scope, addCommentsFormSheetState, raiseEvent) {
                        { isPublic, comment, commentId ->
                            scope.launch {
                                // As with dismiss, the submit event is raised after the sheet has
                                // finished hiding. A null isPublic is sent as false, and the
                                // comment id from the form is passed through unchanged.
                                addCommentsFormSheetState.hide()
                                raiseEvent(
                                    DomainItemEvents.OnAddCommentsFormEvent(
                                        CommentsEvents.AddPublicCommentsAndFromDeb(
                                            comment,
                                            isPublic ?: false,
                                            commentId
                                        )
                                    )
                                )
                            }
                        }
                    },
                    onAttachmentsEvent = remember(
                        scope,
                        onAttachEvent,
                        onAttachQuickActionClicked,
                        attachmentsSheetState
                    ) {
                        { commentId: Long? ->
                            scope.launch {
                                // The comment id, as a string, becomes the attach field name, so
                                // the attachments picked next belong to that comment. A null id
                                // gives a null field name. The target is set before the
                                // attachments sheet is shown.
                                onAttachEvent(commentId?.toString(), null)
                                attachmentsSheetState.show()
                            }
                        }
                    },
                    onFieldEvent = remember(onFieldValueChanged) {
                        { uiEvent: TypeViewAttachmentsUIEvent ->
                            onFieldValueChanged(uiEvent)
                        }
                    }
                )
            }
        }

        // Local flag for the creatable-classification sheet. The CREATE_RELATED_DOMAIN_ITEMS quick
        // action sets it to true, and the sheet's dismiss handler sets it back to false.
        val showCreatableClassificationsSheet = rememberSaveable {
            mutableStateOf(false)
        }
        val localUriHandler = LocalUriHandler.current
        // Single handler for quick actions, shared by the bottom sheet content and
        // ShowMoreActionSheet. It is remembered with no keys, so it keeps the viewModel, callbacks
        // and sheet state from the first composition, even if the caller later passes new ones.
        val onQuickActionItemsClicked = remember {
            mutableStateOf({ action: QuickActionItems ->
                when (action) {
                    // Asks the view model for the document-list target and sends it as a
                    // DocumentActionUiEvent, using the screen's own UI event as the source.
                    QuickActionItems.CREATE_DOCUMENTS -> {
                        val documentListEvent = viewModel.buildCRADocumentListUiEvent()
                        onUiEvent(
                            DocumentActionUiEvent(
                                sourceData = viewModel.screenUiEvent,
                                documentTarget = documentListEvent
                            )
                        )
                    }

                    // Only sets the local flag. The classification sheet further down is composed
                    // on the next recomposition.
                    QuickActionItems.CREATE_RELATED_DOMAIN_ITEMS -> {
                        showCreatableClassificationsSheet.value = true
                    }

                    QuickActionItems.LAYOUT -> {
                        viewModel.layoutAttributes(onNavigate)
                    }

                    // Hands the attach callbacks and the attachments sheet state to the event
                    // handler inside an OnAttachEvent, so that handler can set the target and open
                    // the sheet.
                    QuickActionItems.ADD_ATTACHMENT -> {
                        raiseEvent(
                            DomainItemEvents.OnAttachEvent(
                                onAttachEvent,
                                onAttachQuickActionClicked,
                                attachmentsSheetState
                            )
                        )
                    }

                    // Requests deletion of this item. viewModel::onCraDeleted is passed as
                    // onComplete, so the view model hears when the deletion finishes.
                    QuickActionItems.DELETE_DOMAIN_ITEM -> {
                        onUiEvent(
                            DeletionActionUiEvent(
                                sourceData = viewModel.screenUiEvent,
                                deleteTarget = DeleteTarget.CRA_DOMAIN_ITEM,
                                onComplete = viewModel::onCraDeleted
                            )
                        )
                    }

                    // Reads the view model flow at click time, not the domainItemUiState
                    // parameter. When no URL is set, the action does nothing.
                    QuickActionItems.OPEN_IN_WEB -> {
                        viewModel.domainItemUiState.value?.openInWebAppUrl?.let { webAppUrl ->
                            localUriHandler.openUri(webAppUrl)
                        }
                    }
                }
            })
        }
        // Turns an action's URL into a request to view it as an activity attachment. It is rebuilt
        // only when onUiEvent changes.
        val onActionSelected = remember(onUiEvent) {
            { url: String ->
                onUiEvent(
                    ViewDocumentActionUiEvent(
                        viewDocumentTarget = ViewDocumentTarget.ActivityAttachment(url)
                    )
                )
            }
        }

        // Shared weather state used by the widget, the weather sheet and the location sheet below.
        val weatherInformationState = viewModel.weatherInformationState.collectAsState()

        // While the flag is true, the view model's delegate draws the classification picker using
        // the view model's create helper.
        if (showCreatableClassificationsSheet.value) {
            val delegate = viewModel.creatableClassificationSheetDelegate
            val helper = viewModel.createDomainItemHelper
            delegate.CRAClassificationSheet(
                helper = helper,
                scope = scope,
                onClassificationSelected = remember(onUiEvent) {
                    { id: String ->
                        onUiEvent(
                            CRASheetActionUiEvent(
                                sheetTarget = CRASheetTarget.ClassificationSelected(
                                    id = requireNotNull(
                                        id.toLongOrNull()
                                    )
                                )
                            )
                        )
                    }
                },
                onDismissRequest = remember(showCreatableClassificationsSheet) {
                    {
                        // Dismissing only clears the local flag. No animation is awaited here,
                        // because the delegate receives the scope and handles its own sheet.
                        showCreatableClassificationsSheet.value = false
                    }
                }
            )
        }

        // A localized messageResource takes priority over the raw message. If both are null, no
        // snackbar is shown. The effect is keyed on the text and type, so recomposing with the
        // same snackbar state does not show it again, while a new text or type shows a new
        // snackbar.
        if (snackbarState != null) {
            val snackbarText =
                snackbarState.messageResource?.let { text(it) } ?: snackbarState.message
            snackbarText?.let {
                LaunchedEffect(key1 = it, key2 = snackbarState.type) {
                    snackBarDelegate.showSnackbar(
                        message = it,
                        type = snackbarState.type,
                        level = viewModel.composeDataClassLevel
                    )
                }
            }
        }

        // Whether the weather widget is shown for the current page
        val shouldShowWeatherWidget = remember {
            // Starts false on every composition of this function and is set only by the page
            // effect below.
            mutableStateOf(false)
        }

        // Recheck on each page change whether the current page is the weather page
        LaunchedEffect(pagerState.currentPage) {
            // The flag is true only in view mode, with a page list present, and when the current
            // page's id equals the weather page name. Example: with 3 page items and current page
            // 2 whose id matches, it is true. With current page 3, the bounds check gives false
            // before any index is read.
            val attributeConfiguration = viewModel.getAttributeByConfiguration()
            val currentPage = pagerState.currentPage

            val newShouldShowWeatherWidget = !viewModel.isCreate && // Only show widget in View mode (not Create mode)
                attributeConfiguration != null &&
                attributeConfiguration.pageItems.isNotEmpty() &&
                currentPage < attributeConfiguration.pageItems.size &&
                attributeConfiguration.pageItems[currentPage].id ==
                StandardPages.WEATHER_PAGE.name

            shouldShowWeatherWidget.value = newShouldShowWeatherWidget
        }

        // Reset weather service state when navigating away from the weather page
        LaunchedEffect(shouldShowWeatherWidget.value) {
            // Runs on each change of the widget flag, and also once on first composition. It
            // recomputes the page check from the live pager page instead of trusting the flag.
            // Whenever the current page is not the weather page, the view model's weather service
            // state is reset.
            val attributeConfiguration = viewModel.getAttributeByConfiguration()

            val isCurrentPageWeatherPage = !viewModel.isCreate &&
                attributeConfiguration != null &&
                attributeConfiguration.pageItems.isNotEmpty() &&
                pagerState.currentPage < attributeConfiguration.pageItems.size &&
                attributeConfiguration.pageItems[pagerState.currentPage].id ==
                StandardPages.WEATHER_PAGE.name

            if (!isCurrentPageWeatherPage) {
                viewModel.resetWeatherServiceState()
            }
        }

        // The BottomSheetScaffold's top padding adds 44.dp + 32.dp = 76.dp to the Scaffold's top
        // inset. For example, a 24.dp inset gives 100.dp, which leaves room for the header drawn
        // elsewhere.
        Scaffold(
            floatingActionButtonPosition = FabPosition.Center,
            content = { paddingValues ->

                if (attributesUiState.isReadOnly) {
                    // Read-only items get only the web attribute layout. The early return from the
                    // content lambda skips the bottom sheet, the tabs and the weather widget.
                    WebAttributesLayout(state = attributesUiState)
                    return@Scaffold
                }

                BottomSheetScaffold(
                    scaffoldState = bottomSheetScaffoldState,
                    sheetContent = {
                        DomainItemSheetContent(
                            viewModel = viewModel,
                            showAttributesEditorView = showAttributesEditorView,
                            bottomSheetScaffoldState = bottomSheetScaffoldState,
                            showBottomSheetActionButtons = showBottomSheetActionButtons,
                            peekHeight = peekHeight,
                            navigate = onNavigate,
                            navigateForResult = onNavigateForResult,
                            bottomSheetNavigator = bottomSheetNavigator,
                            scope = scope,
                            raiseEvent = raiseEvent,
                            localUriHandler = localUriHandler,
                            header = header,
                            onFieldEvent = onFieldValueChanged,
                            onUiEvent = onUiEvent,
                            onQuickActionsClicked = onQuickActionItemsClicked
                        )
                    },
                    sheetDragHandle = {
                        Box(
                            modifier = Modifier.standardHorizontalPadding()
                        ) {
                            // The drag handle doubles as a header row. The title takes the
                            // remaining width through weight(1f) and is cut to one line, and the
                            // route button sits at the end.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = header.title,
                                    maxLines = 1,
                                    modifier = Modifier.weight(1f),
                                    style = ModusTheme.textStyles.titleMediumStrong.copy(
                                        textDecoration = TextDecoration.Underline
                                    ),
                                    color = ModusTheme.colors.onSurface
                                )

                                // Tapping opens the web app URL when the UI state has one, and the
                                // return stops there. Otherwise it navigates to the milestone list
                                // with a view-mode loader built from this item's id and entity
                                // configuration name.
                                IconButton(
                                    modifier = Modifier.size(14.dp),
                                    onClick = {
                                        scope.launch {
                                            domainItemUiState?.openInWebAppUrl?.let {
                                                localUriHandler.openUri(it)
                                                return@launch
                                            }

                                            onNavigate.invoke(
                                                ClickData(
                                                    fieldId =
                                                    MilestoneListScreen(
                                                        tempDomainItem = DomainItemLoaderItem(
                                                            isCreate = false,
                                                            id = viewModel.id,
                                                            entityConfigurationName = viewModel.entityConfiguration.name
                                                        )
                                                    )
                                                )
                                            )
                                        }
                                    }
                                ) {
                                    // Only the icon is skipped when parcels are unsupported. The
                                    // 14.dp IconButton and its onClick are still composed.
                                    if (!header.supportsParcels) return@IconButton

                                    Icon(
                                        LucideIcons.Route,
                                        modifier = Modifier.standardIconSize(),
                                        tint = ModusTheme.colors.onSurfaceLow
                                    )
                                }
                            }
                        }
                    },
                    sheetShadowElevation = 5.dp,
                    // Offset content below the header
                    modifier = Modifier
                        .dynamicPadding(
                            paddingValues = paddingValues.copy(
                                top = paddingValues.calculateTopPadding() +
                                        44.dp + 32.dp
                            )
                        )
                        .background(ModusTheme.colors.background)
                        .fillMaxSize(),
                    sheetPeekHeight = when {
                        // The peek height is used only when action buttons are shown, and is 0.dp
                        // otherwise. A peek height of 0.dp also launches a hide of the sheet. This
                        // launch happens during composition, so it repeats on each recomposition
                        // while the value stays 0.dp.
                        showBottomSheetActionButtons -> {
                            peekHeight.value.also { peekHeightValue ->
                                if (peekHeightValue == 0.dp) {
                                    scope.launch {
                                        bottomSheetScaffoldState.bottomSheetState.hide()
                                    }
                                }
                            }
                        }

                        else -> 0.dp
                    },
                ) {
                    // Show DomainItem Layout or Loading
                    if (viewModel.attrUiState.isLoading) {
                        // Reads the view model's attrUiState directly, not the attributesUiState
                        // parameter, to decide between the loading indicator and the tabs.
                        LoadingContent()
                    } else {
                        // Helper function to render the actual tab layout
                        @Composable
                        fun RenderTabLayout() {
                            // A selected display group takes priority and limits the tabs to that
                            // group. Otherwise all V2 attribute items are shown.
                            val tabItems = when {
                                // Check if selectedDisplayGroupItem is provided (highest priority)
                                selectedDisplayGroupItem != null -> {
                                    viewModel.getAttributeForSelectedDisplayGroup(
                                        displayGroupItem = selectedDisplayGroupItem
                                    )
                                }

                                else -> {
                                    viewModel.getAttributesV2Items()
                                }
                            }

                            // With no tab items, the no-forms screen is shown in place of the
                            // pager, using the Scaffold's padding.
                            if (tabItems.isNotEmpty()) {
                                AttributesLayout(
                                    formTabs = tabItems,
                                    autoScrollToPageWithValidationError = autoScrollToPageWithValidationError,
                                    pagerState = pagerState,
                                    modifier = Modifier.padding(top = 50.dp),
                                    onEvent = { uiEvent ->
                                        // Convert AttributesExtUiEvent to BaseDomainUiEvent
                                        when (uiEvent) {
                                            is AttributesExtUiEvent.FocusChanged -> {
                                                // A focus change is forwarded as a field value
                                                // change, carrying the field's parent, the new value
                                                // and any validation message.
                                                onFieldValueChanged(
                                                    FocusChangeUiEvent(
                                                        sourceData = uiEvent.parent,
                                                        value = uiEvent.value,
                                                        errorMessage = uiEvent.errorMessage
                                                    )
                                                )
                                            }

                                            is AttributesExtUiEvent.OpenGenericDataEntryField -> {
                                                // A generic data entry request is forwarded with its
                                                // payload, so the caller can open the matching entry
                                                // UI.
                                                onFieldValueChanged(
                                                    DataEntryActionUiEvent(
                                                        dataEntryPayload = uiEvent.dataEntryPayload,
                                                        sourceData = uiEvent.parent
                                                    )
                                                )
                                            }
                                        }
                                    },
                                    focusRequester = focusRequester,
                                    isCreate = attributesUiState.isCreate,
                                    worklogHrsLabel = stringResource(SharedRes.strings.unit_hours),
                                    worklogMinutesLabel = stringResource(SharedRes.strings.unit_minutes),
                                    mileKmLabel = viewModel.uiCatalog.distanceUnit(),
                                    formulaPropertyValuesMap = attributesUiState.formulaPropertyValuesMap,
                                    currencySymbol = viewModel.uiCatalog.currencySymbol()
                                )
                            } else {
                                NoFormsAvailableScreen(
                                    paddingValues = paddingValues
                                )
                            }
                        }

                        // Wrap content in Column with DemoWeatherServiceWidget at top only for the weather page
                        Column(
                            modifier = Modifier.fillMaxSize()
                        ) {
                            // Show DemoWeatherServiceWidget at top when on the weather page
                            if (shouldShowWeatherWidget.value) {
                                // Drawn above the tabs only on the weather page. Service, date and
                                // refresh choices go to the view model with the caller's scope.
                                // Settings are sent as a StartDomainItemWeatherIntegration that
                                // carries the current weatherInfo and the navigate callback.
                                DemoWeatherServiceWidget(
                                    modifier = Modifier.fillMaxWidth(),
                                    weatherWidgetLabel = stringResource(SharedRes.strings.weather_widget),
                                    weatherServiceLabels = viewModel.getWeatherServiceLabels(),
                                    supportedServices = viewModel.getSupportedWeatherServices(),
                                    weatherUIState = weatherInformationState.value,
                                    onServiceSelected = {
                                        viewModel.handleWeatherServiceSelection(it, scope)
                                    },
                                    onDateSelected = {
                                        viewModel.handleWeatherDateSelection(it, scope)
                                    },
                                    onRefresh = {
                                        viewModel.handleWeatherRefresh(scope)
                                    },
                                    onClose = {
                                        // No op; widget will auto-hide when not on Weather page
                                    },
                                    onSettings = { service, label ->
                                        onFieldValueChanged(
                                            StartDomainItemWeatherIntegration(
                                                sourceData = viewModel.attrUiState,
                                                selectedService = service,
                                                serviceLabel = label,
                                                weatherInfo = weatherInformationState.value.weatherInfo,
                                                onNavigate = onNavigate
                                            )
                                        )
                                    }
                                )
                            }
                            // Called after the widget inside the Column, so the tabs always sit
                            // below the widget when the widget is present.
                            RenderTabLayout()
                        }
                    }
                }
            }
        )

        // Show error dialog while the view model reports an error message
        val errorDialogVal = viewModel.showErrorDialog.collectAsState().value

        // The dialog stays up while the view model holds a non-null message. The title is a fixed
        // string, and only the message comes from the view model.
        if (errorDialogVal != null) {
            val dialogProps = ConfirmDialogProperties(
                title = stringResource(SharedRes.strings.case_unable_to_create_case_title),
                message = errorDialogVal
            )
            MapLogicConditionDialog(
                dialogProperties = dialogProps,
                onDismissRequest = remember(viewModel) {
                    {
                        // Clearing the flow value removes the dialog on the next recomposition.
                        viewModel.showErrorDialog.value = null
                    }
                }
            )
        }

        // The options sheet needs both its flag and a non-empty actions list. With null or empty
        // actions, nothing is drawn even when the flag is set.
        if (showAddCommentsOptionsSheet.value) {
            if (!actions.isNullOrEmpty()) {
                ModalBottomSheet(
                    onDismissRequest = remember(scope, actionsSheetState, showAddCommentsOptionsSheet) {
                        {
                            // Dismissing by scrim or swipe goes through hideSheet with the shared
                            // actions sheet state and this sheet's flag.
                            hideSheet(scope, actionsSheetState, showAddCommentsOptionsSheet)
                        }
                    },
                    sheetState = actionsSheetState,
                    dragHandle = {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End
                        ) {
                            IconButton(
                                onClick = {
                                    hideSheet(scope, actionsSheetState, showAddCommentsOptionsSheet)
                                }
                            ) {
                                Icon(
                                    imageVector = LucideIcons.X,
                                    contentDescription = stringResource(SharedRes.strings.btn_close_description),
                                    modifier = Modifier.size(20.dp)
                                )
                            }
                        }
                    },
                    contentWindowInsets = { WindowInsets(0, 0, 0, 0) }
                ) {
                    Box(
                        modifier = Modifier.standardHorizontalPadding()
                    ) {
                        Column(
                            modifier = Modifier.selectableGroup()
                        ) {
                            // Each action is one full-width, underlined, clickable row. Tapping
                            // opens its URL first and then starts dismissing the sheet.
                            actions.forEach { action ->
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            onActionSelected(action.url)
                                            dismissSheet(
                                                scope,
                                                addCommentsOptionsSheetState,
                                                showAddCommentsOptionsSheet
                                            )
                                        }.padding(vertical = 16.dp)
                                ) {
                                    Text(
                                        text = action.title,
                                        style = ModusTheme.textStyles.bodyMedium.copy(
                                            textDecoration = TextDecoration.Underline
                                        ),
                                        color = ModusTheme.colors.primary
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // Comment form sheet driven by a local flag. Dismiss and submit both wait for the hide
        // animation before clearing the flag, so the sheet leaves composition only after it is
        // closed.
        if (showAddCommentsFormSheet.value) {
            AddCommentsFormSheet(
                sheetState = addCommentsFormSheetState,
                onDismissRequest = remember(scope, addCommentsFormSheetState, showAddCommentsFormSheet) {
                    {
                        scope.launch {
                            addCommentsFormSheetState.hide()
                            showAddCommentsFormSheet.value = false
                        }
                    }
                },
                onSubmitRequest = remember(scope, addCommentsFormSheetState, showAddCommentsFormSheet) {
                    {
                        scope.launch {
                            addCommentsFormSheetState.hide()
                            showAddCommentsFormSheet.value = false
                        }
                    }
                }
            )
        }

        // Plain list of hyperlink actions in a full-height sheet with rounded top corners. It kept
        // clear of the status bar and display cutout, and shows no drag handle.
        if (showActionsSheet.value) {
            if (!actions.isNullOrEmpty()) {
                ModalBottomSheet(
                    modifier = Modifier
                        .statusBarsPadding()
                        .displayCutoutPadding(),
                    shape = RoundedCornerShape(
                        topStart = 16.dp,
                        topEnd = 16.dp,
                        bottomStart = 0.dp,
                        bottomEnd = 0.dp
                    ),
                    scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
                    onDismissRequest = remember(scope, actionsSheetState, showActionsSheet) {
                        {
                            // Clearing the flag after hide() finishes avoids removing the sheet in
                            // the middle of its animation.
                            scope.launch {
                                actionsSheetState.hide()
                                showActionsSheet.value = false
                            }
                        }
                    },
                    sheetState = actionsSheetState,
                    dragHandle = null,
                    contentWindowInsets = { WindowInsets(0, 0, 0, 0) }
                ) {
                    Box(
                        modifier = Modifier.standardHorizontalPadding()
                    ) {
                        Column(
                            modifier = Modifier.selectableGroup()
                        ) {
                            // Same row layout as the options sheet. Selection opens the URL and
                            // then dismisses through dismissSheet with this sheet's own state and
                            // flag.
                            actions.forEach { action ->
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            onActionSelected(action.url)
                                            dismissSheet(scope, actionsSheetState, showActionsSheet)
                                        }.padding(vertical = 16.dp)
                                ) {
                                    Text(
                                        text = action.title,
                                        style = ModusTheme.textStyles.bodyMedium.copy(
                                            textDecoration = TextDecoration.Underline
                                        ),
                                        color = ModusTheme.colors.primary
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // The weather apps sheet uses dismissWeatherSheet for both scrim dismissal and the close
        // button, so both ways of closing take the same path.
        if (showWeatherSheet.value) {
            ModalBottomSheet(
                modifier = Modifier
                    .statusBarsPadding()
                    .displayCutoutPadding(),
                shape = RoundedCornerShape(
                    topStart = 16.dp,
                    topEnd = 16.dp,
                    bottomStart = 0.dp,
                    bottomEnd = 0.dp
                ),
                scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
                onDismissRequest = remember(scope, weatherSheetState, showWeatherSheet) {
                    {
                        dismissWeatherSheet(scope, weatherSheetState, showWeatherSheet)
                    }
                },
                sheetState = weatherSheetState,
                dragHandle = null,
                contentWindowInsets = { WindowInsets(0, 0, 0, 0) }
            ) {
                Column(
                    modifier = Modifier
                        .standardHorizontalPadding()
                        .fillMaxWidth()
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(SharedRes.strings.open_in_weather_apps),
                            style = ModusTheme.textStyles.titleMediumStrong,
                            color = ModusTheme.colors.onSurface,
                            modifier = Modifier.weight(1f)
                        )
                        IconButton(
                            onClick = {
                                dismissWeatherSheet(scope, weatherSheetState, showWeatherSheet)
                            }
                        ) {
                            Icon(
                                imageVector = LucideIcons.X,
                                contentDescription = stringResource(SharedRes.strings.btn_close_description),
                                modifier = Modifier.size(20.dp)
                            )
                        }
                    }

                    // With weatherInfo present, the app links are shown. Otherwise a spinner
                    // appears, and a one-time effect fetches weather for the selected location
                    // without the view model's own loading indicator. If no location is selected,
                    // nothing is fetched and the spinner stays.
                    weatherInformationState.value.weatherInfo?.let {
                        OpenInWeatherAppsContent(it)
                    } ?: run {
                        // show progress bar
                        LaunchedEffect(Unit) {
                            // show default location
                            weatherInformationState.value.selectedLocation?.let {
                                viewModel.fetchAndUpdateWeatherInformation(
                                    scope = scope,
                                    selectedLocation = it,
                                    showLoading = false
                                )
                            }
                        }
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            CircularProgressIndicator()
                        }
                    }
                }
            }
        }

        // Location picker sheet. Its state and flag are also passed to the view model on
        // selection, so the view model can close the sheet itself.
        if (showWeatherLocationSheet.value) {
            ModalBottomSheet(
                modifier = Modifier
                    .statusBarsPadding()
                    .displayCutoutPadding(),
                shape = RoundedCornerShape(
                    topStart = 16.dp,
                    topEnd = 16.dp,
                    bottomStart = 0.dp,
                    bottomEnd = 0.dp
                ),
                scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f),
                onDismissRequest = remember(scope, weatherLocationSheetState, showWeatherLocationSheet) {
                    {
                        dismissSheet(scope, weatherLocationSheetState, showWeatherLocationSheet)
                    }
                },
                sheetState = weatherLocationSheetState,
                dragHandle = null,
                contentWindowInsets = { WindowInsets(0, 0, 0, 0) }
            ) {
                Column(
                    modifier = Modifier
                        .standardHorizontalPadding()
                        .fillMaxWidth()
                ) {
                    // Header with title and close button
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(SharedRes.strings.select_location),
                            style = ModusTheme.textStyles.titleMediumStrong,
                            color = ModusTheme.colors.onSurface,
                            modifier = Modifier.weight(1f)
                        )
                        IconButton(
                            onClick = {
                                dismissSheet(
                                    scope,
                                    weatherLocationSheetState,
                                    showWeatherLocationSheet
                                )
                            }
                        ) {
                            Icon(
                                imageVector = LucideIcons.X,
                                contentDescription = stringResource(SharedRes.strings.btn_close_description),
                                modifier = Modifier.size(20.dp)
                            )
                        }
                    }

                    // Search bar for location
                    weatherInformationState.value.weatherServiceState?.let { weatherServiceState ->
                        val showSearchBar = remember {
                            // Search bar visibility is kept inside the let block, so it returns to
                            // false whenever weatherServiceState goes null and comes back.
                            mutableStateOf(false)
                        }
                        LocationSearchField(
                            searchQuery = weatherServiceState.searchQuery,
                            onQueryChange = {
                                viewModel.handleLocationSearch(it)
                            },
                            onLocationSelected = {
                                viewModel.handleLocationSelection(
                                    it = it,
                                    scope = scope,
                                    weatherLocationSheetState = weatherLocationSheetState,
                                    showWeatherLocationSheet = showWeatherLocationSheet
                                )
                            },
                            searchResultsLabel = stringResource(SharedRes.strings.search_results),
                            onSearchButtonClicked = { query, location ->
                                viewModel.handleSearchLocation(
                                    query = query,
                                    location = location,
                                    scope = scope
                                )
                            },
                            showSearchBar = showSearchBar.value,
                            onShowSearchBar = {
                                showSearchBar.value = it
                            },
                            onSearchNearbyClicked = {
                                viewModel.handleFetchNearbyLocation(
                                    scope = scope
                                )
                            }

                        )
                    }
                }
            }
        }

        // Collect form list items from ViewModel
        val formListItems = viewModel.formListItems.collectAsState()

        // The form list is built and shown only while the view model's showFormList flag is true.
        // The title is resolved as text on each composition.
        if (viewModel.showFormList.value) {
            val formItems = formListItems.value
            val title = text(SharedRes.strings.add_form)
            viewModel.showFormList(
                items = formItems,
                title = title,
                onItemSelected = remember(formListItems, viewModel, onNavigateForResult) {
                    { selectedItem: BottomSheetItem ->
                        selectedItem.data?.let {
                            // Items without data are ignored. Otherwise the item's data becomes
                            // the entity id of a new create screen, which is opened for a result.
                            viewModel.launchCreateDomainItemScreen(
                                entityId = it,
                                isCreate = true,
                                navigateForResult = onNavigateForResult
                            )
                        }
                    }
                }
            )
            // Hiding the host clears the flag before asking the view model to hide its sheet, so
            // the list is not rebuilt on the next recomposition.
            BottomSheetHost(
                bottomSheetDelegate = viewModel.bottomSheetDelegate,
                scope = scope,
                onHideBottomSheet = {
                    viewModel.showFormList.value = false
                    viewModel.hideBottomSheet()
                }
            )
        }

        // Display group picker driven by a local flag. It shares the pager state, so choosing a
        // group can move the attribute tabs.
        if (showDisplayGroupSheet.value) {
            DisplayGroupSelection(
                scope = scope,
                attributesUiState = attributesUiState,
                sheetState = displayGroupSheetState,
                pagerState = pagerState,
                onDismissRequest = remember(
                    scope,
                    displayGroupSheetState,
                    showDisplayGroupSheet
                ) {
                    { shouldHide: Boolean ->
                        scope.launch {
                            // With shouldHide false, or when the sheet is already invisible, no
                            // animation is run and only the flag is cleared.
                            if (shouldHide && displayGroupSheetState.isVisible) displayGroupSheetState.hide()
                            showDisplayGroupSheet.value = false
                        }
                    }
                },
                processEvent = remember(raiseEvent) {
                    { event: DomainItemEvents ->
                        raiseEvent(event)
                    }
                }
            )
        }

        // An alert dialog is drawn whenever the UI state carries one. Closing it is left to that
        // state.
        domainItemUiState?.alertDialogUiState?.let { alertDialogUiState ->
            AlertDialog(alertDialogUiState)
        }

        // Always composed. Its visibility comes from the saveable showMoreActionsSheet flag, and
        // it receives the current quick action handler unwrapped from its MutableState.
        ShowMoreActionSheet(
            delegate = viewModel.creatableClassificationSheetDelegate,
            helper = viewModel.createDomainItemHelper,
            openInWebAppUrl = domainItemUiState?.openInWebAppUrl,
            header = header,
            scope = scope,
            sheetState = showMoreActionsSheet,
            onQuickActionItemsClicked = onQuickActionItemsClicked.value,
            onUiEvent = onUiEvent
        )

        // The attachments sheet is shown while the caller's flag is true. Its target tells it
        // where new attachments belong.
        if (showAttachmentsSheet) {
            AttachmentsSheet(
                sheetState = attachmentsSheetState,
                supportsDocuments = attributesUiState.supportsDocuments,
                target = attachmentTarget,
                onUiEvent = onUiEvent,
                requestAction = remember(scope, attachmentsSheetState, onAttachEvent, attachmentTarget, viewModel) {
                    {
                        // The sheet finishes hiding before the view model starts adding
                        // attachments. The view model's own onAttachQuickActionClicked is used
                        // here, not the parameter with the same role.
                        scope.launch {
                            attachmentsSheetState.hide()
                            viewModel.onAddAttachments(
                                onAttachEvent = onAttachEvent,
                                target = attachmentTarget,
                                onAttachQuickActionClicked = viewModel.onAttachQuickActionClicked
                            )
                        }
                    }
                }
            )
        }

        // Keyed on closeScreen, so onBack runs once each time the value changes to true, not on
        // every recomposition.
        LaunchedEffect(domainItemUiState?.closeScreen) {
            if (domainItemUiState?.closeScreen == true) {
                onBack()
            }
        }

        // Keyed on Unit, so this runs only when the screen leaves composition. OnDisposed then
        // reaches the event handler.
        DisposableEffect(Unit) {
            onDispose {
                raiseEvent(DomainItemEvents.OnDisposed)
            }
        }

        // A separate dispose hook that tells the view model directly, in addition to the event
        // raised above.
        DisposableEffect(Unit) {
            onDispose {
                viewModel.onDisposed()
            }
        }

        // The dialog needs both the shared flag and a signature display item in the Ref. Any other
        // element type draws nothing, even when the flag is true. Because the Ref is not
        // observable, setting element alone does not trigger a recomposition.
        if (showSignatureDialog.value) {
            val currentItem = displayItem.element
            if (currentItem is TypeViewSignatureDisplayItem) {
                val markupState = ImageMarkupState()
                // Configures the markup for signature capture with black strokes of
                // SIGNATURE_STROKE_WIDTH_DP.
                markupState.setMarkupProperties(
                    ImageMarkupProperties(
                        false,
                        SIGNATURE_STROKE_WIDTH_DP,
                        Color.Black,
                        true,
                        null
                    )
                )
                // The dialog gets the shared showSignatureDialog state, so closing it updates the
                // flag the caller also holds. Captured results go out through onUiEvent.
                ShowSignatureCaptureDialog(
                    markupState = markupState,
                    typeViewSignatureDisplayItem = currentItem,
                    relativeDisplay = false,
                    showDialog = showSignatureDialog,
                    onUiEvent = onUiEvent
                )
            }
        }
    }
}
