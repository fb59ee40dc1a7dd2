package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemScreenEvents
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator
import kotlin.jvm.internal.Ref

object GISFeatureItemScreen {

    // Screen body: attribute panes, action buttons, classification sheets, dialogs and the hierarchy button.
    @Composable
    private fun contentLambda104 (
        viewModel: GISFeatureItemViewModel,
        creatableClassificationSheetState: SheetState,
        scope: CoroutineScope,
        showCreateRelatedActivityClassificationsSheet: MutableState<Boolean>,
        showHierarchyButtonBottomPadding: Ref.FloatRef,
        scaffoldState: BottomSheetScaffoldState,
        peekHeight: MutableState<Dp>,
        onNavigate: (NavigationGraph) -> Unit,
        onNavigateForResult: (NavigationGraph, (Bundle) -> Unit) -> Unit,
        bottomSheetNavigator: Navigator,
        moreActionsSheetState: SheetState,
        raiseEvent: (GISFeatureItemScreenEvents) -> Unit,
        localUriHandler: UriHandler,
        bottomPaddingForDoubleActionButton: Ref.FloatRef,
        showCreatableClassificationsSheet: MutableState<Boolean>,
        onBackWithResult: (List<DomainItem>) -> Unit,
        selectedDisplayGroupItem: State<DisplayGroupItem?>,
        attachmentsUiState: State<AttachmentsUiState?>,
        pagerState: PagerState,
        onValueChanged: (AttributeItem) -> Unit,
        onUiEvent: (UIEvents) -> Unit,
        focusRequester: FocusRequester,
        readOnlyView: State<Boolean>,
        readOnlyUIState: State<RemoteDomainItemUiState>,
        quickAction: MutableState<QuickActionDisplayItem?>,
        onQuickActionItemsClicked: MutableState<((DisplayQuickActionItem) -> Unit)?>,
        featureAttributeUiState: State<AttributesUiState?>,
        showAttributesEditorView: State<Boolean>,
        showActionButtons: State<Boolean>,
        uiEvents: State<IdentifyFeatureUIEvents?>,
    ) {
        // Sheets, the dialog and the floating hierarchy button are stacked over the Column inside
        // this Box. The hierarchy button is aligned to the bottom-end corner.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier,
            propagateMinConstraints = false
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = ModusTheme.colors.surface),
            ) {
                // Both values must be non-null to take this branch. Column and Box are inline, so
                // the `return` below leaves the whole function, not just the Column lambda. That
                // means the action buttons, both classification sheets, the template dialog, the
                // hierarchy button and sheet, and the more-actions sheet are all left out of
                // composition.
                if (contentLambda14(selectedDisplayGroupItem) != null && contentLambda12(attachmentsUiState) != null) {
                    BoxWithConstraints(
                        modifier = Modifier
                            .weight(1f),
                    ) {
                        contentLambda104Lambda103Lambda81Lambda54(
                            pagerState,
                            viewModel,
                            onValueChanged,
                            onUiEvent,
                            scope,
                            raiseEvent,
                            attachmentsUiState,
                            selectedDisplayGroupItem,
                            focusRequester,
                            this
                        )
                    }
                    // Nothing else is shown while a display group item with attachments is selected
                    return
                }
                if (contentLambda18(readOnlyView)) {
                    // In read-only mode, a loading state replaces the attribute pane with the
                    // loading indicator.
                    if (contentLambda17(readOnlyUIState).isLoading) {
                        AttributesLoading()
                    } else {
                        BoxWithConstraints(
                            modifier = Modifier
                                .weight(1f),
                        ) {
                            contentLambda104Lambda103Lambda81Lambda68(
                                viewModel,
                                raiseEvent,
                                scope,
                                pagerState,
                                attachmentsUiState,
                                quickAction,
                                onQuickActionItemsClicked,
                                onUiEvent,
                                readOnlyUIState,
                                this
                            )
                        }
                    }
                } else if (!contentLambda18(readOnlyView)) {
                    val state: AttributesUiState? = contentLambda13(featureAttributeUiState)
                    // The edit pane is composed only when a display group list exists. A null
                    // state or a null list leaves this area empty.
                    if (state?.displayGroupList != null) {
                        // The selected group in edit mode is collected here and passed down to the
                        // edit pane.
                        val selectedDisplayGroup = viewModel.selectedDisplayGroupItemInEditMode.collectAsState()
                        BoxWithConstraints(
                            modifier = Modifier
                                .weight(1f),
                        ) {
                            contentLambda104Lambda103Lambda81Lambda74(
                                viewModel,
                                onNavigate,
                                onNavigateForResult,
                                featureAttributeUiState,
                                selectedDisplayGroup,
                                this
                            )
                        }
                    }
                }
                // Action buttons are shown only when the attributes editor view is not shown.
                if (!contentLambda20(showAttributesEditorView)) {
                    if (viewModel.canEdit.value) {
                        // This write has to happen before the hierarchy button below reads the ref
                        // in the same pass, or that button would be offset by the previous value.
                        // The ref is a plain FloatRef rather than Compose state, so changing it
                        // does not trigger recomposition. When canEdit is false the ref is not
                        // touched and keeps whatever value it already held.
                        showHierarchyButtonBottomPadding.element = bottomPaddingForDoubleActionButton.element
                        val modifier: Modifier = Modifier
                        val modifier2: Modifier = modifier
                            .fillMaxWidth()
                            .background(color = ModusTheme.colors.surface)
                        val modifier3: Modifier = modifier2
                            .padding(all = 10.dp)
                            .kmpTestTag("GISFeatureItemScreen-EditButton")
                        val buttonText: String = text(SharedRes.strings.edit)
                        val buttonStyle: ButtonStyle = ButtonStyle.PRIMARY
                        // Keying on viewModel keeps the same lambda instance across
                        // recompositions, so the button is not handed a new action each time.
                        val function: () -> Unit = remember(viewModel) { { viewModel.showEditScreen() } }
                        ModusButton(
                            text = buttonText,
                            modifier = modifier3,
                            style = buttonStyle,
                            action = function
                        )
                    }
                    if (contentLambda43(showActionButtons)) {
                        when (viewModel.mode) {
                            GISFeatureMode.GIS_FEATURE_MODE -> {
                                val modifier: Modifier = Modifier
                                val modifier2: Modifier = modifier
                                    .fillMaxWidth()
                                    .background(color = ModusTheme.colors.surface)
                                val modifier3: Modifier = modifier2
                                    .padding(all = 10.dp)
                                    .kmpTestTag("GISFeatureItemScreen-CreateButton")
                                // The label and the sheet opened in the click handler below both
                                // branch on parentDomainItemId. Keep the two conditions in step.
                                val buttonText: String = if (viewModel.parentDomainItemId == null) {
                                    text(SharedRes.strings.create)
                                } else {
                                    text(SharedRes.strings.create_related_activity)
                                }
                                val buttonStyle: ButtonStyle = ButtonStyle.OUTLINE_PRIMARY
                                val icon: ImageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight
                                val function: () -> Unit = remember(
                                    viewModel,
                                    showCreatableClassificationsSheet,
                                    showCreateRelatedActivityClassificationsSheet
                                ) { {
                                    // With no parent item the create sheet opens; with a parent
                                    // the related-activity sheet opens.
                                    if (viewModel.parentDomainItemId == null) {
                                        showCreatableClassificationsSheet.value = true
                                    } else {
                                        showCreateRelatedActivityClassificationsSheet.value = true
                                    }
                                } }
                                ModusButton(
                                    text = buttonText,
                                    modifier = modifier3,
                                    trailingIcon = icon,
                                    style = buttonStyle,
                                    action = function
                                )
                            }
                            GISFeatureMode.ADD_CHILD_MODE -> {
                                val modifier: Modifier = Modifier
                                val modifier2: Modifier = modifier
                                    .fillMaxWidth()
                                    .background(color = ModusTheme.colors.surface)
                                val modifier3: Modifier = modifier2
                                    .padding(all = 10.dp)
                                    .kmpTestTag("GISFeatureItemScreen-AddButton")
                                val buttonText: String = text(SharedRes.strings.add)
                                val buttonStyle: ButtonStyle = ButtonStyle.OUTLINE_PRIMARY
                                val function: () -> Unit = remember(
                                    onBackWithResult,
                                    viewModel
                                ) { { onBackWithResult(listOf(viewModel.featureItem)) } }
                                ModusButton(
                                    text = buttonText,
                                    modifier = modifier3,
                                    trailingIcon = null,
                                    style = buttonStyle,
                                    action = function
                                )
                            }
                            else -> {
                                // Any other mode shows no create or add button.
                                Unit
                            }
                        }
                    }
                }
            }
            if (contentLambda24(showCreatableClassificationsSheet)) {
                // This remember has no keys, so the lambda keeps the scope and sheet state from
                // the first composition of this block. The sheet is hidden before the flag is
                // cleared, which lets the hide animation finish before the sheet leaves
                // composition.
                val onClose: () -> Unit = remember { {
                    scope.launch {
                        creatableClassificationSheetState.hide()
                        showCreatableClassificationsSheet.value = false
                    }
                } }
                // A selection from this sheet is handled together with onClose, so the sheet can
                // be closed as part of acting on the choice.
                viewModel.creatableClassificationSheetDelegate.CreatableClassificationsSheet(
                    createDomainItemHelper = viewModel.createDomainItemHelper,
                    creatableClassificationSheetState = creatableClassificationSheetState,
                    classificationDisplayItemSelection = remember(
                        scope,
                        viewModel
                    ) { { activityTypeDisplayItem: ActivityTypeDisplayItem ->
                        contentLambda104Lambda103Lambda85Lambda84(onClose, scope, viewModel, activityTypeDisplayItem)
                    } },
                    closeSheet = onClose,
                    useExpensiveServiceCall = true
                )
                // The Unit key runs this once each time the sheet enters composition. Every time
                // the flag turns true the sheet starts partially expanded again.
                LaunchedEffect(
                    key1 = Unit,
                    block = {
                        creatableClassificationSheetState
                            .partialExpand()
                    }
                )
            }
            if (contentLambda28(showCreateRelatedActivityClassificationsSheet)) {
                viewModel.identifyFeaturesHelper.creatableClassificationSheetDelegate.CRAClassificationSheet(
                    createDomainItemHelper = viewModel.identifyFeaturesHelper.createDomainItemHelper,
                    coroutineScope = scope,
                    classificationDisplayItemSelection = remember(viewModel) { { activityTypeId: String ->
                        contentLambda104Lambda103Lambda88Lambda87(viewModel, activityTypeId)
                    } },
                    closeSheet = remember(showCreateRelatedActivityClassificationsSheet) { {
                        // Unlike the creatable sheet, this close only clears the flag and does not
                        // hide a sheet state first.
                        showCreateRelatedActivityClassificationsSheet.value = false
                    } })
            }
            // The template dialog is shown whenever the dialog delegate holds a non-null state.
            val state2: DialogState? = viewModel.dialogDelegate.dialogState.value
            if (state2 != null) {
                ActivityTemplateDialog(
                    viewModel = viewModel,
                    rememberedDialogState = state2,
                    onSelect = onNavigateForResult,
                )
            }
            // The floating hierarchy button is hidden while the attributes editor is shown. Its
            // bottom offset comes from the padding ref that the edit branch may have set earlier
            // in this pass.
            if (viewModel.showHierarchyButton.value && !contentLambda20(showAttributesEditorView)) {
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier
                        .padding(
                            end = 16.dp,
                            bottom = showHierarchyButtonBottomPadding.element.dp,
                        )
                        .align(alignment = Alignment.BottomEnd),
                    propagateMinConstraints = false
                ) {
                    val text2: String = stringResource(SharedRes.strings.hierarchy)
                    val modifier: Modifier = Modifier
                        .kmpTestTag("hierarchyButton")
                    val buttonSize: ButtonSize = ButtonSize.DEFAULT
                    val role: FloatingActionButtonStyle = FloatingActionButtonStyle.TERTIARY
                    val starter: ImageResource = SharedRes.images.ic_map_hierarchy
                    val link: Boolean = true
                    val function: () -> Unit = remember(
                        scope,
                        viewModel,
                        scaffoldState
                    ) { { scope.launch {
                            // needToShowHierarchySheet() chooses between expanding the hierarchy
                            // sheet fully and settling it at its partial height.
                            if (viewModel.needToShowHierarchySheet()) {
                                scaffoldState.bottomSheetState.expand()
                            } else {
                                scaffoldState.bottomSheetState.partialExpand()
                            }
                        } } }
                    ModusFloatingActionButton(
                        text = text2,
                        modifier = modifier,
                        starter = starter,
                        inverse = null,
                        size = buttonSize,
                        style = role,
                        link = link,
                        action = function
                    )
                }
            }
            // ShowHierarchyBottomSheet is composed only while the scaffold's sheet is visible. Its
            // close action returns the sheet to its partial height instead of hiding it.
            if (scaffoldState.bottomSheetState.isVisible) {
                val onClose: () -> Unit = remember(scope, scaffoldState) { { scope.launch {
                        scaffoldState.bottomSheetState.partialExpand()
                    } } }
                ShowHierarchyBottomSheet(
                    scaffoldState = scaffoldState,
                    peekHeight = peekHeight,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    viewModel = viewModel,
                    bottomSheetNavigator = bottomSheetNavigator,
                    onClose = onClose
                )
            }
            val uIEvents: IdentifyFeatureUIEvents? = contentLambda21(uiEvents)
            // The more-actions sheet is shown only for a MoreActionHierarchy event. Any other
            // event, or null, shows nothing here.
            if ((uIEvents is IdentifyFeatureUIEvents.MoreActionHierarchy)) {
                val hierarchy: IdentifyFeatureUIEvents.MoreActionHierarchy =
                    contentLambda21(uiEvents) as IdentifyFeatureUIEvents.MoreActionHierarchy
                // This flag decides whether MoreActionSheetMain is given the open-in-web-app
                // option as enabled.
                val webAppEnabled: Boolean = hierarchy.isOpenInWebAppEnabled
                val onZoomAction: () -> Unit = remember(raiseEvent, hierarchy) { {
                    raiseEvent(GISFeatureItemScreenEvents.OnHierarchyGisFeatureZoomEvent(hierarchy.featureItem))
                } }
                // The zoom action is keyed on the hierarchy event so it targets that event's
                // feature item. This action depends only on the event sink and the URI handler.
                val onOpenInWebApp: () -> Unit = remember(raiseEvent, localUriHandler) { {
                    raiseEvent(GISFeatureItemScreenEvents.OpenInWebAppEvent(localUriHandler))
                } }
                val onEdit: () -> Unit = remember(
                    scope,
                    moreActionsSheetState,
                    viewModel
                ) { { scope.launch {
                        // hide() suspends until the sheet is hidden, so the edit screen opens only
                        // after the more-actions sheet is gone.
                        moreActionsSheetState.hide()
                        viewModel.showEditScreen()
                    } } }
                MoreActionSheetMain(
                    moreActionsSheetState = moreActionsSheetState,
                    webAppEnabled = webAppEnabled,
                    onZoomAction = onZoomAction,
                    onOpenInWebApp = onOpenInWebApp,
                    onEditAction = onEdit
                )
            }
        }
    }
}
