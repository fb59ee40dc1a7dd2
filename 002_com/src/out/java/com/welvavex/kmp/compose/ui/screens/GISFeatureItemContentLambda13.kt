/*
 * Builds the body of a GIS feature item screen as a composable callable object: a column first
 * shows one attribute view (attachments, read-only attributes or edit-mode display groups), then
 * Edit and Create/Add buttons, and overlays above it in a Box the classification sheets, the
 * template dialog, the hierarchy button and sheet, and the more-actions sheet. Every piece of
 * screen state arrives through the constructor as Compose State holders, callbacks and Kotlin Ref
 * boxes, so the caller owns that state and this object only reads and writes it. Writes here, such
 * as setting a sheet flag to true, cause recomposition that brings the matching overlay into the
 * later part of the same Box.
 */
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
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemScreenEvents
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.stringResource

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import moe.tlaster.precompose.navigation.Navigator

/**
 * Holds everything the composable body needs as constructor fields, so one instance can be invoked
 * as the content of a screen; the two Ref.FloatRef fields are plain mutable boxes rather than
 * snapshot state, so changing their element never triggers recomposition by itself.
 */
internal class GISFeatureItemContentLambda13(
    private val viewModel: GISFeatureItemViewModel,
    private val creatableClassificationSheetState: SheetState,
    private val scope: CoroutineScope,
    private val showCreateRelatedActivityClassificationsSheet: MutableState<Boolean>,
    private val showHierarchyButtonBottomPadding: Ref.FloatRef,
    private val scaffoldState: BottomSheetScaffoldState,
    private val peekHeight: MutableState<Dp>,
    private val onNavigate: (String) -> Unit,
    private val onNavigateForResult: suspend (String) -> Any,
    private val bottomSheetNavigator: Navigator,
    private val moreActionsSheetState: SheetState,
    private val raiseEvent: (GISFeatureItemScreenEvents) -> Unit,
    private val localUriHandler: UriHandler,
    private val bottomPaddingForDoubleActionButton: Ref.FloatRef,
    private val showCreatableClassificationsSheet: MutableState<Boolean>,
    private val onBackWithResult: (Any) -> Unit,
    private val selectedDisplayGroupItem: State<DisplayGroupsDisplayItem?>,
    private val attachmentsUiState: State<AttributesUiState?>,
    private val pagerState: PagerState,
    private val onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val focusRequester: FocusRequester,
    private val readOnlyView: State<Boolean>,
    private val readOnlyUiState: State<AttributesUiState>,
    private val quickAction: MutableState<QuickActions>,
    private val onQuickActionItemsClicked: MutableState<(QuickActionItems) -> Unit>,
    private val featureAttributeUiState: State<AttributesUiState?>,
    private val showAttributesEditorView: State<Boolean>,
    private val showActionButtons: State<Boolean>,
    private val uiEvents: State<IdentifyFeatureUIEvents?>
) {
    // Declared as operator invoke so an instance can be called like a composable lambda, for
    // example as slot content passed to a scaffold.
    @Composable
    operator fun invoke() {
        // Children of a Box are stacked in order, so the sheets, dialog and floating hierarchy
        // button composed after the Column are drawn on top of it.
        Box {
            // The attribute views below take weight(1f) of this column, which lets the action
            // buttons composed after them keep their own height at the bottom.
            Column(
                modifier = Modifier.Companion
                    .fillMaxSize()
                    .background(ModusTheme.colors.surface)
            ) {
                // Column is an inline function, so the return below leaves invoke itself; that
                // skips the buttons and also the sheets, dialog and hierarchy overlays composed
                // after the Column.
                if (selectedDisplayGroupItem.value != null && attachmentsUiState.value != null) {
                    // BoxWithConstraints with weight(1f) gives the attachments content all height
                    // left in the column and exposes those constraints to it.
                    BoxWithConstraints(modifier = Modifier.Companion.weight(1f)) {
                        featureAttributesContent(
                            pagerState = pagerState,
                            viewModel = viewModel,
                            onValueChanged = onValueChanged,
                            onUiEvent = onUiEvent,
                            scope = scope,
                            raiseEvent = raiseEvent,
                            attachmentsUiState = attachmentsUiState,
                            selectedDisplayGroupItem = selectedDisplayGroupItem,
                            focusRequester = focusRequester
                        )
                    }
                    // While attachments are shown, nothing else of this content is composed
                    return
                }
                // In read-only mode a loading state shows only the loading indicator without
                // weight, so the buttons below sit right under it instead of at the bottom.
                if (readOnlyView.value) {
                    if (readOnlyUiState.value.isLoading) {
                        AttributesLoading()
                    } else {
                        BoxWithConstraints(modifier = Modifier.Companion.weight(1f)) {
                            readOnlyAttributesContent(
                                viewModel = viewModel,
                                raiseEvent = raiseEvent,
                                scope = scope,
                                pagerState = pagerState,
                                attachmentsUiState = attachmentsUiState,
                                quickAction = quickAction,
                                onQuickActionItemsClicked = onQuickActionItemsClicked,
                                onUiEvent = onUiEvent,
                                readOnlyUiState = readOnlyUiState
                            )
                        }
                    }
                } else if (!readOnlyView.value) {
                    // The value is read once into a local so the null check and smart cast on
                    // displayGroupList apply to one consistent snapshot.
                    val featureAttributes = featureAttributeUiState.value
                    if (featureAttributes?.displayGroupList != null) {
                        // The edit-mode selection is collected only in this branch, so its flow is
                        // subscribed only while the edit display groups are shown.
                        val selectedDisplayGroup = viewModel.selectedDisplayGroupItemInEditMode.collectAsState()
                        BoxWithConstraints(modifier = Modifier.Companion.weight(1f)) {
                            displayGroupsContent(
                                viewModel = viewModel,
                                onNavigate = onNavigate,
                                onNavigateForResult = onNavigateForResult,
                                featureAttributesUiState = featureAttributeUiState,
                                selectedDisplayGroupItem = selectedDisplayGroup
                            )
                        }
                    }
                }
                // Buttons are hidden while the attributes editor is open; the hierarchy button
                // further down follows the same flag.
                if (!showAttributesEditorView.value) {
                    if (viewModel.canEdit.value) {
                        // When the Edit button is shown, the hierarchy button must sit higher to
                        // clear two stacked buttons, so its padding box takes the double-button
                        // value; it is read below in this same pass, since the Ref itself does not
                        // recompose anything.
                        showHierarchyButtonBottomPadding.element =
                            bottomPaddingForDoubleActionButton.element
                        // The Edit button only asks the view model to show the edit screen;
                        // leaving this view happens through the state the view model changes.
                        ModusButton(
                            text = SharedRes.strings.edit.text(),
                            modifier = Modifier.Companion
                                .fillMaxWidth()
                                .background(ModusTheme.colors.surface)
                                .padding(10.dp)
                                .kmpTestTag("GISFeatureItemScreen-EditButton"),
                            startIcon = null,
                            style = ButtonStyle.PRIMARY,
                            onClick = {
                                viewModel.showEditScreen()
                            }
                        )
                    }
                    if (showActionButtons.value) {
                        // Only these two modes produce a button; any other mode shows none.
                        when (viewModel.mode) {
                            GISFeatureMode.GIS_FEATURE_MODE -> {
                                ModusButton(
                                    text = if (viewModel.parentDomainItemId == null) {
                                        SharedRes.strings.create.text()
                                    } else {
                                        SharedRes.strings.create_related_activity.text()
                                    },
                                    modifier = Modifier.Companion
                                        .fillMaxWidth()
                                        .background(ModusTheme.colors.surface)
                                        .padding(10.dp)
                                        .kmpTestTag("GISFeatureItemScreen-CreateButton"),
                                    startIcon = null,
                                    endIcon = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                    style = ButtonStyle.OUTLINE_PRIMARY,
                                    onClick = {
                                        if (viewModel.parentDomainItemId == null) {
                                            // Setting this flag recomposes the Box and brings in
                                            // the creatable classifications sheet further down.
                                            showCreatableClassificationsSheet.value = true
                                        } else {
                                            // Setting this flag brings in the related-activity
                                            // classification sheet further down.
                                            showCreateRelatedActivityClassificationsSheet.value = true
                                        }
                                    }
                                )
                            }

                            GISFeatureMode.ADD_CHILD_MODE -> {
                                // In add-child mode the click returns the current feature item,
                                // wrapped in a one-element list, as the result to the previous
                                // screen.
                                ModusButton(
                                    text = SharedRes.strings.add.text(),
                                    modifier = Modifier.Companion
                                        .fillMaxWidth()
                                        .background(ModusTheme.colors.surface)
                                        .padding(10.dp)
                                        .kmpTestTag("GISFeatureItemScreen-AddButton"),
                                    startIcon = null,
                                    endIcon = null,
                                    style = ButtonStyle.OUTLINE_PRIMARY,
                                    onClick = {
                                        onBackWithResult(listOf(viewModel.featureItem))
                                    }
                                )
                            }

                            else -> { }
                        }
                    }
                }
            }
            // The flag stays true until closing code resets it, so the sheet and its launch effect
            // leave composition together.
            if (showCreatableClassificationsSheet.value) {
                // remember keeps one close handler for as long as the sheet is shown, so
                // recompositions pass the same callback; it runs the close in a coroutine on the
                // caller's scope because the call is made from a click.
                val onClose: () -> Unit = remember {
                    {
                        scope.launch {
                            creatableClassificationSheetState.closeCreatableClassificationSheet(
                                showCreatableClassificationSheet = showCreatableClassificationsSheet
                            )
                        }
                    }
                }
                // On selection the sheet close is started first and the activity type is then
                // handled in a second, separate coroutine, so the two do not wait on each other.
                viewModel.creatableClassificationSheetDelegate.CreatableClassificationsSheet(
                    createDomainItemHelper = viewModel.createDomainItemHelper,
                    classificationSheet = creatableClassificationSheetState,
                    onClassificationTypeSelected = {
                        onClose()
                        scope.launch {
                            viewModel.activityTypeSelected(it)
                        }
                    },
                    onCloseEvent = onClose
                )
                // Keyed on Unit, the effect runs once each time the sheet block enters
                // composition; closing and reopening the sheet starts it again.
                LaunchedEffect(Unit) {
                    creatableClassificationSheetState.creatableClassificationSheetEffect()
                }
            }
            // Unlike the creatable sheet above, this one receives the scope itself, and its close
            // handler only clears the flag that removes it from composition.
            if (showCreateRelatedActivityClassificationsSheet.value) {
                // Selecting a classification raises a create-related-activity event that carries
                // the id and the attribute column name looked up for that id.
                viewModel.identifyFeaturesHelper.creatableClassificationSheetDelegate
                    .CRAClassificationSheet(
                        createDomainItemHelper = viewModel.identifyFeaturesHelper.createDomainItemHelper,
                        scope = scope,
                        onClassificationTypeSelected = {  classificationId ->
                            viewModel.identifyFeaturesHelper.onIdentifyFeaturesEvent.invoke(
                                IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent(
                                    classificationId = classificationId,
                                    attributeColumnName = viewModel.identifyFeaturesHelper.createDomainItemHelper
                                        .getRelatedActivityAttributeColumnName(classificationId)
                                )
                            )
                        },
                        onCloseEvent = {
                            showCreateRelatedActivityClassificationsSheet.value = false
                        }
                    )
            }
            // Reading dialogState.value during composition subscribes this body to it; a null
            // state means no dialog is shown.
            val dialogState = viewModel.dialogDelegate.dialogState.value
            if (dialogState != null) {
                GISFeatureItemScreen.ActivityTemplateDialog(
                    viewModel = viewModel,
                    dialogState = dialogState,
                    onNavigateForResult = onNavigateForResult
                )
            }
            // The padding comes from the box set above, so with a value of 120 the button sits 120
            // dp above the bottom and 16 dp from the end, in the bottom-end corner of the outer
            // Box.
            if (viewModel.showHierarchyButton.value && !showAttributesEditorView.value) {
                Box(
                    modifier = Modifier.Companion
                        .padding(
                            bottom = showHierarchyButtonBottomPadding.element.dp,
                            end = 16.dp
                        )
                        .align(Alignment.Companion.BottomEnd)
                ) {
                    ModusFloatingActionButton(
                        contentDescription = stringResource(SharedRes.strings.hierarchy),
                        modifier = Modifier.Companion.kmpTestTag("hierarchyButton"),
                        icon = SharedRes.images.ic_map_hierarchy,
                        secondaryIcon = null,
                        size = ButtonSize.DEFAULT,
                        style = FloatingActionButtonStyle.TERTIARY,
                        showExtendedFab = true,
                        onClick = {
                            scope.launch {
                                // expand is a suspend call on the sheet state, hence the
                                // coroutine; expanding makes the sheet visible, which composes the
                                // hierarchy sheet below.
                                scaffoldState.bottomSheetState.expand()
                            }
                        }
                    )
                }
            }
            // The hierarchy sheet stays composed only while the scaffold's sheet is visible, so
            // hiding it on dismiss also removes it from composition.
            if (scaffoldState.bottomSheetState.isVisible) {
                GISFeatureItemScreen.ShowHierarchyBottomSheet(
                    scaffoldState = scaffoldState,
                    peekHeight = peekHeight,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    viewModel = viewModel,
                    navigator = bottomSheetNavigator,
                    onBottomSheetDismiss = {
                        scope.launch {
                            // hide animates the sheet away; once it is no longer visible the check
                            // above drops this block.
                            scaffoldState.bottomSheetState.hide()
                        }
                    }
                )
            }
            // Copying the State value into a local val lets the type check below smart-cast it,
            // which is needed to read isOpenInWebAppEnabled and featureItem.
            val events = uiEvents.value
            if (events is IdentifyFeatureUIEvents.MoreActionHierarchy) {
                // Both actions only raise screen events: the zoom event carries the feature item
                // of this event, and the web-app event carries the URI handler so the receiver can
                // open the link.
                GISFeatureItemScreen.MoreActionSheetMain(
                    onSheetState = moreActionsSheetState,
                    isOpenInWebAppEnabled = events.isOpenInWebAppEnabled,
                    onHierarchyGisFeatureZoomEvent = {
                        raiseEvent(GISFeatureItemScreenEvents.OnHierarchyGisFeatureZoomEvent(events.featureItem))
                    },
                    onOpenInWebAppEvent = {
                        raiseEvent(GISFeatureItemScreenEvents.OpenInWebAppEvent(localUriHandler))
                    },
                    onCloseEvent = {
                        scope.launch {
                            // The loading state is cleared before the sheet is hidden, and both
                            // steps run in order within one coroutine.
                            viewModel.identifyFeaturesHelper.disableLoading()
                            moreActionsSheetState.hide()
                        }
                    }
                )
            }
        }
    }
}
