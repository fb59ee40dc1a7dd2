/*
 * Shows the attributes of a model object read-only, with state held in ModelAttributesViewModel.
 * Content collects the view model's state flows (attachments, selected display group, read-only
 * state, navigation target, UI events) and draws them inside ScreenWrapper. User actions go back
 * to the view model, either through raiseEvent or by direct calls, and leave the screen through
 * the onNavigate and onNavigateForResult callbacks. When the view model emits a navigation target,
 * the screen calls onNavigate. A UI event hides the more-actions sheet. A non-null dialog state in
 * the view model's dialog delegate shows ActivityTemplateDialog, and dismissing that dialog clears
 * the state again.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.Image
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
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

object ModelAttributesScreen {
    /**
     * Default value of Content's title parameter.
     */
    const val screenTitle = "Model Attributes"
    const val route = "/3d-model-attributes-screen"
    const val ROUTE_MODEL_OBJECT_DETAILS = "modelObjectDetails"
    const val ROUTE_MODEL_OBJECT_DETAILS_SHOW_CREATE_BUTTON = "shouldShowCreateButton"
    const val ROUTE_MODEL_OBJECT_DETAILS_SHOW_3D_MODEL_BUTTON = "shouldShow3DModelButton"

    /**
     * Draws the whole screen for one view model. Only viewModel, onNavigateForResult and the two
     * button flags must be passed; the other callbacks default to doing nothing.
     * showShowCreateButton controls the bottom create button, and show3DModelButton controls the
     * quick-actions row.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content(
        onUiEvent: (AttributeEditorUiEvent) -> Unit = {},
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit = {},
        onBack: () -> Unit = {},
        onBackWithResult: (Any) -> Unit = {},
        viewModel: ModelAttributesViewModel,
        title: String = screenTitle,
        onNavigate: (String) -> Unit = {},
        onNavigateForResult: suspend (String) -> Any?,
        showShowCreateButton: Boolean,
        show3DModelButton: Boolean
    ) {
        // Passes both navigation callbacks along with every event, so the view model can navigate
        // or await a navigation result itself while handling the event.
        val raiseEvent: (ModelAttributesScreenEvents) -> Unit = { event ->
            viewModel.raiseEvent(event, onNavigate, onNavigateForResult)
        }
        val snackBarDelegate = LocalSnackbarProvider.current
        val attachmentsUIState = viewModel.attachmentsUIState.collectAsState()
        val selectedDisplayGroupItem = viewModel.selectedDisplayGroupItem.collectAsState()
        // The page-count lambda reads the collected attachments state each time the pager asks, so
        // the page count follows the size of the display group list. It is 0 while the state or
        // its list is null.
        val pagerState = rememberPagerState(pageCount = { attachmentsUIState.value?.displayGroupList?.size ?: 0 })
        val productName = viewModel.productName


        val readOnlyUIState = viewModel.readOnlyUIState.collectAsState()
        val readOnlyView = viewModel.readonlyView.collectAsState()


        // Remembered so the same requester survives recomposition. It is attached to the
        // ScreenWrapper modifier, and onClose requests focus on it before it raises the close
        // event.
        val requester = remember { FocusRequester() }

        val uiEvents = viewModel.uiEvents.collectAsState()

        val scope = rememberCoroutineScope()

        // Starts at 350.dp and is reset to the same value whenever the standard sheet confirms a
        // move to PartiallyExpanded.
        val peekHeight = remember { mutableStateOf(350.dp) }

        // With skipPartiallyExpanded set to true, this sheet moves only between hidden and fully
        // expanded.
        val moreActionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        val navigationTarget = viewModel.navigationTarget.collectAsState()
        // Re-runs only when the target value changes, so the same target emitted twice in a row
        // navigates once. A null or empty target (the view model's "no navigation") never navigates.
        LaunchedEffect(navigationTarget.value) {
            if (!navigationTarget.value.isNullOrEmpty()) {
                onNavigate(navigationTarget.value ?: "")
            }
        }

        // Keyed on the latest UI event, so each new non-null event hides the more-actions sheet
        // once; a null event does nothing. The hide runs in the remembered composition scope, not
        // in the effect's own coroutine, so a new event that restarts this effect does not cancel
        // an animation already running.
        LaunchedEffect(uiEvents.value) {
            uiEvents.value?.let { events ->
                scope.launch {
                    moreActionsSheetState.hide()
                }
            }
        }
        // Keyed on Unit, so the view model's snackbar handling starts once when the screen enters
        // composition and uses the snackbar provider current at that time.
        LaunchedEffect(Unit) {
            viewModel.snackbarMessages(snackBarDelegate)
        }
        // confirmValueChange returns true for every target value, so no sheet transition is ever
        // refused. It only adds side effects: Expanded clears the view model's halfExpand flag,
        // and PartiallyExpanded restores the 350.dp peek height. skipHiddenState = false lets the
        // sheet reach Hidden, which has no side effect.
        val sheetState = rememberStandardBottomSheetState(
            initialValue = SheetValue.PartiallyExpanded, confirmValueChange = { sheetValue ->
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
            },

            skipHiddenState = false
        )
        rememberBottomSheetScaffoldState(sheetState)

        // The handler is kept in remembered state so the same function instance is passed on each
        // recomposition. Only QuickActionItems.MODEL_3D reacts, by calling onBack; every other
        // quick action is ignored here.
        val onQuickActionItemsClicked = remember {
            mutableStateOf<(QuickActionItems) -> Unit>({ action ->
                if (action == QuickActionItems.MODEL_3D) {
                    onBack()
                }
            })
        }

        // The back button shows only while no display group is selected. While one is selected,
        // the close action puts focus back on this screen and asks the view model to close the
        // group.
        ScreenWrapper(
            modifier = Modifier
                .focusRequester(requester)
                .focusable(),
            title = productName,
            showBackButton = selectedDisplayGroupItem.value == null,
            onBack = { onBack() },
            onClose = {
                requester.requestFocus()
                raiseEvent(ModelAttributesScreenEvents.OnCloseDisplayGroupEvent)
            },
            content = {
                Box(Modifier) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(ModusTheme.colors.surface)
                    ) {
                        // Everything up to the create button is drawn only in the read-only view.
                        // While the read-only state is loading, a loading placeholder replaces the
                        // attribute list.
                        if (readOnlyView.value) {
                            if (readOnlyUIState.value.isLoading) AttributesLoading() else {
                                BoxWithConstraints(
                                    modifier = Modifier.weight(1f)
                                ) {
                                    Column(modifier = Modifier.fillMaxSize()) {
                                        // An unsynced item gets a right-aligned unsynced icon
                                        // between two dividers above the quick actions.
                                        if (viewModel.isUnsynced.value) {
                                            HorizontalDivider(
                                                modifier = Modifier.background(ModusTheme.colors.outline),
                                            )

                                            Row(
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .padding(horizontal = 16.dp, vertical = 16.dp),
                                                horizontalArrangement = Arrangement.End,
                                                verticalAlignment = Alignment.Top
                                            ) {
                                                Image(
                                                    painter = painterResource(SharedRes.images.ic_unsynced),
                                                    contentDescription = stringResource(SharedRes.strings.unsynced),
                                                    modifier = Modifier.kmpTestTag("Unsynced Icon")
                                                )
                                            }

                                            HorizontalDivider(
                                                modifier = Modifier.background(ModusTheme.colors.outline),
                                            )
                                        }

                                        // Quick Actions (conditional)
                                        if (show3DModelButton) {
                                            QuickActionsView(
                                                viewModel.quickActions,
                                                false,
                                                onQuickActionItemsClicked.value
                                            )
                                        }
                                        HorizontalDivider(
                                            modifier = Modifier.background(ModusTheme.colors.outline),
                                        )
                                        // Read once per recomposition for drawing; the click
                                        // handler below reads the state again so that it uses the
                                        // list current at click time.
                                        val displayGroupList = attachmentsUIState.value?.displayGroupList

                                        // Tapping a display group scrolls the pager to that
                                        // group's position in the current list. The position falls
                                        // back to 0 only when the state or the list is null.
                                        DisplayGroupList(displayGroupList) { displayGroup ->
                                            scope.launch {
                                                val index = attachmentsUIState.value?.displayGroupList?.indexOf(displayGroup) ?: 0
                                                pagerState.scrollToPage(index)
                                            }
                                        }
                                        Column {
                                            // weight(1f) gives the attribute list the height left
                                            // over after the rows above, and the remembered scroll
                                            // state keeps its scroll position across
                                            // recompositions.
                                            Scrollable(Modifier.weight(1f), rememberScrollState()) {
                                                AttributesContainer(
                                                    false,
                                                    {
                                                        val domainItemAttributes = readOnlyUIState.value.domainItemAttributes
                                                        // A null or empty attribute map shows one
                                                        // placeholder string attribute carrying the
                                                        // failed_to_load error text instead of an empty
                                                        // list.
                                                        if (domainItemAttributes.isNullOrEmpty()) {
                                                            // Placeholder entry shown when there are no attributes to display
                                                            Attribute(
                                                                AttributeUiState(
                                                                    FieldType.FieldTypeString,
                                                                    "Empty Text",
                                                                    "",
                                                                    false,
                                                                    false,
                                                                    errorText = SharedRes.strings.failed_to_load.text()
                                                                ),
                                                                {},
                                                                onUiEvent,
                                                                ModusTheme.colors.onPrimary
                                                            )
                                                        } else {
                                                            // key(entry.key) ties each Attribute's composition
                                                            // state to its map key, so when entries are added,
                                                            // removed or reordered, row state does not move to a
                                                            // different attribute.
                                                            readOnlyUIState.value.domainItemAttributes?.forEach { entry ->
                                                                key(entry.key) {
                                                                    Attribute(
                                                                        entry.value,
                                                                        {},
                                                                        onUiEvent,
                                                                        ModusTheme.colors.onPrimary
                                                                    )
                                                                }
                                                            }
                                                        }
                                                    },
                                                    ModusTheme.colors.onPrimary
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Create button (conditional)
                        if (showShowCreateButton && !GlobalState.currentClassificationId.isNullOrEmpty()) {
                            // This button sits outside the read-only branch, so it shows whenever
                            // the flag is set and GlobalState holds a non-empty classification id.
                            // The label reads create when the view model has no parent domain item
                            // id, and create related activity when it has one. A click asks the
                            // view model to create an activity with the model.
                            ModusButton(
                                if (viewModel.parentDomainItemId == null) SharedRes.strings.create.text() else SharedRes.strings.create_related_activity.text(),
                                Modifier
                                    .fillMaxWidth()
                                    .background(ModusTheme.colors.surface)
                                    .padding(10.dp)
                                    .kmpTestTag("ModelAttributesScreen-CreateButton"),
                                null,
                                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                style = ButtonStyle.OUTLINE_PRIMARY,
                                onClick = { viewModel.createActivityWithModel() },
                            )
                        }
                    }
                    // The dialog stays in composition for as long as the delegate's dialog state
                    // is non-null. Each new state value recomposes it with that state.
                    viewModel.dialogDelegate.dialogState.value?.let { state ->
                        ActivityTemplateDialog(viewModel, state, onNavigateForResult)
                    }
                }
            })

    }

    /**
     * Wraps DialogComposable in a platform Dialog for the given state. Selections and actions go
     * to the view model; dismissing clears the delegate's dialog state, which removes the dialog
     * from Content.
     */
    @Composable
    private fun ActivityTemplateDialog(
        viewModel: ModelAttributesViewModel,
        dialogState: DialogState,
        onNavigateForResult: suspend  (String) -> Any?,

        ) {
        // A back press and a click outside both dismiss the dialog. Both set the state to null, so
        // closing works the same way whichever path the user takes.
        Dialog(
            onDismissRequest = {
                viewModel.dialogDelegate.updateDialogState(null)
            },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            )
        ) {
            // Item selections go back with the state the dialog was opened with, plus the
            // navigation-for-result callback, so the view model can navigate and wait for a result
            // while handling the choice. Action buttons go to handleDialogActions.
            DialogComposable(
                originalDialogState = dialogState,
                onItemSelected =
                { item, parameters ->
                    viewModel.onDialogListItemSelected(
                        dialogState,
                        item,
                        parameters,
                        onNavigateForResult
                    )
                },
                onActionClicked = {
                    viewModel.handleDialogActions(it)
                }
            )
        }
    }

}
