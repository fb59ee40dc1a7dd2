/*
 * Shows the attributes of a selected 3D model object as a read-only list inside a bottom-sheet
 * screen, with an optional button that starts creating an activity. Content reads the view model's
 * state flows (list state, selected display group, loading flag, navigation target, UI events) and
 * recomposes when they emit. User actions go back to the view model through raiseEvent and direct
 * calls. Three effects handle navigation, UI events and snackbars separately from drawing. The
 * template picker dialog is composed only while the view model's dialog state is non-null, and
 * clearing that state dismisses it.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.module.ui.QuickActionsView
import com.welvavex.kmp.compose.ui.content.module.ui.Scrollable
import com.welvavex.kmp.compose.ui.screens.Attribute
import com.welvavex.kmp.compose.ui.screens.AttributesContainer
import com.welvavex.kmp.compose.ui.screens.AttributesLoading
import com.welvavex.kmp.compose.ui.screens.DisplayGroupList
import com.welvavex.kmp.compose.ui.screens.ScreenWrapper
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

/**
 * Holds the route constants for this screen next to its composables, so both can be reached
 * through one object.
 */
object ModelAttributesScreen {
    const val route = "/3d-model-attributes-screen"
    /**
     * These three keys are not read inside this file.
     */
    const val ROUTE_MODEL_OBJECT_DETAILS = "modelObjectDetails"
    const val ROUTE_MODEL_OBJECT_DETAILS_SHOW_CREATE_BUTTON = "shouldShowCreateButton"
    const val ROUTE_MODEL_OBJECT_DETAILS_SHOW_3D_MODEL_BUTTON = "shouldShow3DModelButton"

    /**
     * Used only as the default for the title parameter of Content. The header text comes from the
     * view model's product name instead.
     */
    const val screenTitle = "Model Attributes"

    /**
     * Draws the screen from view-model flows and passes user actions back through the callbacks.
     * onNavigateForResult is suspending because it goes to the view model and to the dialog, which
     * wait for a navigation result. The two Boolean flags decide whether the create button and the
     * 3D-model quick action appear.
     */
    @Composable
    fun Content(
        onUiEvent: (AttributeEditorUiEvent) -> Unit = {},
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit = {},
        onBack: () -> Unit = {},
        onBackWithResult: (Any?) -> Unit = {},
        viewModel: ModelAttributesViewModel,
        title: String? = screenTitle,
        onNavigate: (String) -> Unit = {},
        onNavigateForResult: suspend (String) -> Any?,
        showShowCreateButton: Boolean,
        show3DModelButton: Boolean,
    ) {
        val snackBars = LocalSnackbarProvider.current
        val uiState by viewModel.attachmentsUIState.collectAsState()
        val selectedDisplayGroup by viewModel.selectedDisplayGroupItem.collectAsState()
        // The page count is a lambda, so it is read again on each use and follows the current
        // list. If the state or its list is null, the count is 0.
        val pagerState =
            rememberPagerState(
                pageCount = { uiState?.displayGroupList?.size ?: 0 },
            )
        val headerTitle = viewModel.productName
        val screenUiState by viewModel.readOnlyUIState.collectAsState()

        val readonlyMode by viewModel.readonlyView.collectAsState()
        // Attached to the wrapper through focusRequester placed before focusable, so the request
        // reaches that focusable node. It is requested each time the sheet settles partially
        // expanded.
        val dragHandleFocusRequester = remember { FocusRequester() }

        val uiEvents by viewModel.uiEvents.collectAsState()
        // This scope is tied to the composition, so its coroutines are cancelled when the screen
        // leaves. It is used for the display-group scroll and handed to observeUiEvents.
        val composableScope = rememberCoroutineScope()

        // Starts at 350.dp and is set back to 350.dp whenever the sheet is confirmed as partially
        // expanded.
        val peekHeight = remember { mutableStateOf(350.dp) }
        // With skipPartiallyExpanded set to true, this sheet has only hidden and fully expanded
        // states. It is passed to observeUiEvents, which receives each UI event.
        val moreActionsSheetState =
            rememberModalBottomSheetState(
                skipPartiallyExpanded = true,
            )

        val navigationTarget by viewModel.navigationTarget.collectAsState()

        // Keyed on the target, so each new value cancels the previous run and starts
        // navigateToTarget again. It also runs once on first composition with the initial value.
        LaunchedEffect(navigationTarget) {
            navigateToTarget(
                onNavigate = onNavigate,
                viewModel = viewModel,
                target = navigationTarget,
            )
        }

        // Restarts on every new uiEvents value and passes the composition scope and the sheet
        // state along.
        LaunchedEffect(uiEvents) {
            observeUiEvents(composableScope, uiEvents, moreActionsSheetState)
        }

        // The Unit key makes this run once per entry into composition. It stays alive until the
        // screen is removed.
        LaunchedEffect(Unit) {
            showSnackbars(viewModel, snackBars)
        }

        // Remembered with its three captured values as keys, so the same lambda instance is reused
        // across recompositions. A new one is built only when the view model or a navigation
        // callback changes.
        val raiseEvent =
            remember(viewModel, onNavigate, onNavigateForResult) { { event: ModelAttributesScreenEvents -> viewModel.raiseEvent(event, onNavigate, onNavigateForResult) } }

        // Returns true for every value, so no sheet transition is ever refused. It only adds side
        // effects: full expansion clears the view model's halfExpand flag, partial expansion
        // resets the peek height, and hiding does nothing.
        val confirmValueChange =
            remember(viewModel) {
                { sheetValue: SheetValue ->
                    info("confirmValueChange - sheetValue = $sheetValue")
                    when (sheetValue) {
                        SheetValue.Expanded -> {
                            viewModel.halfExpand.value = false
                        }

                        SheetValue.PartiallyExpanded -> {
                            peekHeight.value = 350.dp
                        }

                        SheetValue.Hidden -> {}
                    }
                    true
                }
            }

        // Starts partially expanded. Because skipHiddenState is false, the sheet can also reach
        // Hidden, which confirmValueChange accepts without action.
        val bottomSheetState =
            rememberStandardBottomSheetState(
                initialValue = SheetValue.PartiallyExpanded,
                confirmValueChange = confirmValueChange,
                skipHiddenState = false,
            )

        val scaffoldState =
            rememberBottomSheetScaffoldState(
                bottomSheetState = bottomSheetState,
            )

        // Remembered without keys, so the handler keeps the onBack passed on first composition.
        // Only MODEL_3D has an effect and calls onBack; every other item is ignored. Being
        // MutableState, a new handler could be assigned and the quick-action row would pick it up
        // on recomposition.
        val onQuickActionItemsClicked: MutableState<(QuickActionItems) -> Unit> =
            remember {
                mutableStateOf({
                    when (it) {
                        QuickActionItems.MODEL_3D -> onBack()
                        else -> {}
                    }
                })
            }

        // The sheet is hidden while no display group is selected. When it settles partially
        // expanded, focus returns to the drag handle and the close event goes to the view model.
        ScreenWrapper(
            modifier = Modifier.focusRequester(dragHandleFocusRequester).focusable(),
            headerTitle = headerTitle,
            hideSheet = selectedDisplayGroup == null,
            onBack = onBack,
            onPartiallyExpanded = {
                dragHandleFocusRequester.requestFocus()
                raiseEvent(ModelAttributesScreenEvents.OnCloseDisplayGroupEvent)
            },
            content = {
                Box {
                    Column(
                        modifier =
                            Modifier
                                .fillMaxSize()
                                .background(ModusTheme.colors.surface),
                    ) {
                        // When readonlyMode is false, nothing in this branch is drawn. The column
                        // then holds only the optional create button below.
                        if (readonlyMode) {
                            // While loading, a placeholder replaces the whole list area, including
                            // the unsynced banner, quick actions and display groups.
                            if (screenUiState.isLoading) {
                                AttributesLoading()
                            } else {
                                // weight(1f) gives this block all height that the create button
                                // leaves free, so the button stays pinned at the bottom.
                                BoxWithConstraints(modifier = Modifier.weight(1f)) {
                                    Column(
                                        modifier = Modifier.fillMaxSize(),
                                    ) {
                                        // Reading .value during composition makes this banner
                                        // recompose when the unsynced flag changes. The icon sits
                                        // between two dividers, aligned to the end.
                                        if (viewModel.isUnsynced.value) {
                                            HorizontalDivider(
                                                modifier =
                                                    Modifier.background(
                                                        ModusTheme.colors.outline,
                                                    ),
                                            )

                                            Row(
                                                modifier =
                                                    Modifier
                                                        .fillMaxWidth()
                                                        .padding(horizontal = 16.dp, vertical = 16.dp),
                                                verticalAlignment = Alignment.Top,
                                                horizontalArrangement = Arrangement.End,
                                            ) {
                                                Image(
                                                    painter = painterResource(SharedRes.images.ic_unsynced),
                                                    contentDescription = stringResource(SharedRes.strings.unsynced),
                                                    modifier = Modifier.kmpTestTag("Unsynced Icon"),
                                                )
                                            }

                                            HorizontalDivider(
                                                modifier =
                                                    Modifier.background(
                                                        ModusTheme.colors.outline,
                                                    ),
                                            )
                                        }

                                        // Item labels are hidden, so only icons show. The click
                                        // handler is read from the state holder at composition
                                        // time.
                                        if (show3DModelButton) {
                                            QuickActionsView(viewModel.quickActions, showQuickActionItemText = false, onQuickActionItemsClicked.value)
                                        }

                                        HorizontalDivider(
                                            modifier =
                                                Modifier.background(ModusTheme.colors.outline),
                                        )
                                        // Tapping a group launches the suspending scroll in the
                                        // composition scope. It passes the uiState captured at
                                        // this composition, not a value read later.
                                        DisplayGroupList(uiState?.displayGroupList) { displayGroupsDisplayItem ->
                                            composableScope.launch {
                                                scrollToDisplayGroup(pagerState, displayGroupsDisplayItem, uiState)
                                            }
                                        }
                                        Column {
                                            // The scroll position is remembered here, so it
                                            // survives recomposition but resets if this column
                                            // leaves the composition, for example while loading.
                                            val scrollState = rememberScrollState()
                                            // Scrolling is done by this outer Scrollable, and the
                                            // container gets scroll = false, so the attribute list
                                            // does not scroll inside a second scrolling parent.
                                            // weight(1f) gives it the rest of the column.
                                            Scrollable(
                                                modifier = Modifier.weight(1f),
                                                scrollState = scrollState,
                                                content = {
                                                    AttributesContainer(
                                                        scroll = false,
                                                        attributes = {
                                                            if (screenUiState.domainItemAttributes.isNullOrEmpty()) { // Shows empty text
                                                                // A null map and an empty map both reach this
                                                                // branch. The placeholder is a string field labelled
                                                                // "Empty Text" with an empty value, both flags
                                                                // false, and the failed-to-load error text. Its
                                                                // edits are ignored.
                                                                Attribute(
                                                                    attributeValue =
                                                                        AttributeUiState(
                                                                            FieldType.FieldTypeString,
                                                                            "Empty Text",
                                                                            "",
                                                                            false,
                                                                            false,
                                                                            errorText = text(SharedRes.strings.failed_to_load),
                                                                        ),
                                                                    onValueChanged = {

                                                                    },
                                                                    onUiEvent = onUiEvent,
                                                                    color = ModusTheme.colors.onPrimary,
                                                                )
                                                            } else {
                                                                // Each entry destructures into a row id and its
                                                                // attribute state. key ties each Attribute's
                                                                // composition state to its row id, so reordering or
                                                                // removing rows keeps that state with the right row.
                                                                screenUiState.domainItemAttributes?.forEach { (domainNamePropertyRowId, attribute) ->
                                                                    key(domainNamePropertyRowId) {
                                                                        Attribute(
                                                                            attributeValue = attribute,
                                                                            onValueChanged = { },
                                                                            onUiEvent = onUiEvent,
                                                                            color = ModusTheme.colors.onPrimary,
                                                                        )
                                                                    }
                                                                }
                                                            }
                                                        },
                                                        color = ModusTheme.colors.onPrimary,
                                                    )
                                                },
                                            )
                                        }
                                    }
                                }
                            }
                        }

                        // Shown whether or not the read-only list is visible. It needs the
                        // caller's flag and a non-empty classification id in global state, so a
                        // null or empty id hides it.
                        if (showShowCreateButton && !GlobalState.currentClassificationId.isNullOrEmpty()) {
                            // With no parent item the button reads as a plain create. With a
                            // parent id it reads as creating a related activity.
                            val buttonText =
                                if (viewModel.parentDomainItemId == null) {
                                    text(SharedRes.strings.create)
                                } else {
                                    text(SharedRes.strings.create_related_activity)
                                }
                            // The click lambda is remembered per view model, so recompositions
                            // reuse it while the view model stays the same.
                            ModusButton(
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .background(ModusTheme.colors.surface)
                                        .padding(10.dp)
                                        .kmpTestTag(
                                            "ModelAttributesScreen-CreateButton",
                                        ),
                                text = buttonText,
                                onClick = remember(viewModel) { { viewModel.createActivityWithModel() } },
                                style = ButtonStyle.OUTLINE_PRIMARY,
                                leadingIcon = null,
                                trailingIcon = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                            )
                        }
                    }

                    // Activity templates dialog
                    viewModel.dialogDelegate.dialogState.value?.let { dialogState ->
                        ActivityTemplateDialog(viewModel, dialogState, onNavigateForResult)
                    }
                }
            },
        )
    }

    /**
     * Shows the given dialog state in a platform dialog. A back press or a click outside calls
     * updateDialogState(null). Content composes this dialog only while that state is non-null, so
     * clearing it removes the dialog.
     */
    @Composable
    private fun ActivityTemplateDialog(
        viewModel: ModelAttributesViewModel,
        dialogState: DialogState,
        onNavigateForResult: suspend (String) -> Any?,
    ) {
        Dialog(onDismissRequest = remember(viewModel) { { viewModel.dialogDelegate.updateDialogState(null) } }, properties = DialogProperties(dismissOnClickOutside = true, dismissOnBackPress = true)) {
            // A list selection goes to the view model along with the dialog state it came from and
            // the navigation-for-result callback, so the view model can handle the choice and
            // navigate. Other dialog actions pass only the state the dialog reports.
            DialogComposable(
                dialogState = dialogState,
                onDialogListItemSelected = remember(viewModel, dialogState, onNavigateForResult) { { selectedItem, extraArgs -> viewModel.onDialogListItemSelected(dialogState, selectedItem, extraArgs, onNavigateForResult) } },
                onDialogActions = remember(viewModel) { { state -> viewModel.handleDialogActions(state) } },
            )
        }
    }
}
