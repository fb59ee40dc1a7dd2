/*
 * Builds the detail screen for one domain item: the top-level composable wraps everything in
 * ScreenWrapper and hands the end-action and body slots to further composables, passing each one
 * the state holders and event callbacks it receives. Changes flow outward as DomainItemEvents
 * through raiseEvent or as AttributeEditorUiEvent through onUiEvent and onFieldValueChanged, while
 * the pager, sheet and MutableState holders are shared between the pieces that read and move them.
 * Display groups split the attributes into pager pages; the selection sheet and navigation button
 * change the selected group and step the pager, and isDisplayGroupCompleted maps a page and group
 * number to one entry of the display item list. CustomCallbacks keeps a single Boolean flag in a
 * MutableState behind default methods, so any implementer only has to supply that state.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemSheetContent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.MultiSelectUiState
import com.welvavex.kmp.util.info
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator
import org.jetbrains.compose.resources.stringResource

object DomainItemScreen {

    /**
     * Top-level screen body. The end action depends on the selected attribute, and the
     * endActionContent and content slots pass their parameters on to contentLambda12Row and
     * contentLambda12Column. The row also gets its RowScope receiver as the last argument.
     */
    @Composable
    private fun contentLambda12(
        modifier: Modifier,
        focusRequester: FocusRequester,
        selectedAttribute: AttributeUiState?,
        title: String,
        titleTestTag: String,
        showAttributesEditorView: Boolean,
        onBack: () -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        raiseEvent: (DomainItemEvents) -> Unit,
        isCreate: Boolean,
        domainItemUiState: DomainItemUiState,
        scope: CoroutineScope,
        showSignatureDialog: MutableState<Boolean>,
        displayItem: AddAttachmentItemInterface? ,
        onAttachEvent: DocumentActionEvent,
        onAttachQuickActionClicked: (AddAttachmentItemInterface) -> Unit,
        attachmentsSheetState: SheetState,
        viewModel: DomainItemViewModel,
        onFieldValueChanged: (AttributeEditorUiEvent) -> Unit,
        snackbarState: SnackbarState,
        pagerState: PagerState,
        showAssetDeleteConfirmationDialog: State<Boolean>,
        actions: List<AddAttachmentItemInterface>,
        onNavigateForResult: (Screen, (AttributeUiState) -> Unit) -> Unit,
        attributesUiState: AttributesUiState,
        header: DetailsHeader,
        showAttachmentsSheet: Boolean,
        attachmentTarget: DocumentActionTarget,
        onNavigate: (Screen) -> Unit,
        snackBarDelegate: SnackbarDelegate,
        showBottomSheetActionButtons: Boolean,
        autoScrollToPageWithValidationError: Boolean,
        selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
        isOpenInWebEnabled: MutableState<Boolean>,
        isSaveEnabled: Boolean
    ) {
        // Local copy, because the title shown is blanked while an attribute is in multi-select
        // mode.
        var title1 = title
        // Attaches the focus requester to the wrapper, so requestFocus in the end action moves
        // focus onto the screen and off any field that held it.
        val focusableModifier = modifier
            .focusRequester(focusRequester)
            .focusable()
        // Both conditions must hold, for example a multi-select attribute with modeEnabled false
        // keeps the normal title; a null selectedAttribute also keeps it.
        if (selectedAttribute?.multiSelect == true && selectedAttribute.multiSelectUiState.modeEnabled) title1 =
            ""
        // The user image is shown only when the attributes editor view is not open.
        ScreenWrapper(
            modifier = focusableModifier,
            title1,
            titleTestTag = "domainItemScreenTitle_$titleTestTag",
            displayUserImage = !showAttributesEditorView,
            startAction = onBack,
            endAction = remember(selectedAttribute, onUiEvent, raiseEvent) {
                {
                    // No selected attribute, or one without a column name, has nothing to leave,
                    // so the end action simply closes the editor view.
                    if (selectedAttribute == null || selectedAttribute.columnName == null) {
                        // Focus is requested before the editor view is closed, both here and in
                        // the last branch.
                        focusRequester.requestFocus()
                        raiseEvent(DomainItemEvents.OnShowAttributesEditorViewEvent(false))
                    } else
                        if (selectedAttribute.multiSelect && selectedAttribute.multiSelectUiState.modeEnabled) {
                            // Leaves multi-select mode by sending MultiSelectUiState(false, false)
                            // for this column but keeps the editor view open; columnName is
                            // non-null here because the first branch already handled null.
                            onUiEvent(
                                AttributeEditorUiEvent.MultiSelectModeToggleEvent(
                                    selectedAttribute.columnName!!,
                                    MultiSelectUiState(false, false)
                                )
                            )
                        } else {
                            // Ordinary attribute: same steps as the no-selection case, so the end
                            // action closes the editor view.
                            focusRequester.requestFocus()
                            raiseEvent(DomainItemEvents.OnShowAttributesEditorViewEvent(false))
                        }
                }
            },
            endActionContent = {
                contentLambda12Row(
                    selectedAttribute,
                    isCreate,
                    onUiEvent,
                    domainItemUiState,
                    showAttributesEditorView,
                    scope,
                    showSignatureDialog,
                    displayItem,
                    onAttachEvent,
                    onAttachQuickActionClicked,
                    attachmentsSheetState,
                    this
                )
            },
            content = {
                contentLambda12Column(
                    viewModel,
                    scope,
                    onAttachEvent,
                    onAttachQuickActionClicked,
                    attachmentsSheetState,
                    raiseEvent,
                    onFieldValueChanged,
                    onUiEvent,
                    snackbarState,
                    selectedAttribute,
                    pagerState,
                    showAssetDeleteConfirmationDialog,
                    actions,
                    onNavigateForResult,
                    attributesUiState,
                    domainItemUiState,
                    header,
                    showAttachmentsSheet,
                    attachmentTarget,
                    onBack,
                    showSignatureDialog,
                    displayItem,
                    onNavigate,
                    snackBarDelegate,
                    showAttributesEditorView,
                    showBottomSheetActionButtons,
                    autoScrollToPageWithValidationError,
                    selectedDisplayGroupItem,
                    isOpenInWebEnabled,
                    focusRequester,
                    isSaveEnabled,
                    isCreate
                )
            }
        )
    }

    /**
     * Reads the flag's current value, so a composable calling this during composition recomposes
     * when the state changes.
     */
    private fun isOpenInWebEnabled(isOpenInWebEnabled: MutableState<Boolean>): Boolean {
        return isOpenInWebEnabled.value
    }

    /**
     * Writing the MutableState causes every reader of isOpenInWebEnabled to recompose.
     */
    private fun onOpenInWebEnabledChanged(isOpenInWebEnabled: MutableState<Boolean>, it: Boolean) {
        isOpenInWebEnabled.value = it
    }

    /**
     * Shows the display-group picker sheet and, on a pick, raises the selection event, closes the
     * sheet and may move the pager one page.
     */
    @Composable
    private fun DisplayGroupSelection(
        scope: CoroutineScope,
        attributesUiState: AttributesUiState,
        displayGroupSheetState: SheetState,
        pagerState: PagerState,
        updateDisplayGroupSheet: (Boolean) -> Unit,
        onRaiseEvent: (DomainItemEvents) -> Unit,
    ) {
        // Nothing is drawn for a full-screen attributes state or while the sheet is hidden; an
        // absent group list also draws nothing because of the let below.
        if (attributesUiState is AttributesUiState.WithFullScreenState || displayGroupSheetState.currentValue == SheetValue.Hidden) return
        attributesUiState.displayGroupsState?.displayGroupsDisplayItemList?.let {
            DisplayGroupsSelectionBottomSheet(
                onDismissRequest = {
                    scope.launch {
                        // Dismissing records a back-button tracking event before hiding the sheet,
                        // both inside one coroutine so they run in that order.
                        onRaiseEvent(DomainItemEvents.OnTrackScreenEvent("DomainItemScreen", "BackButton"))
                        hideBottomSheet(displayGroupSheetState, updateDisplayGroupSheet)
                    }
                },
                selectedItemName = attributesUiState.displayGroupsState.selectedDisplayGroupItem?.displayGroupTitle,
                displayItems = it,
                onItemSelected = {
                    scope.launch(Dispatchers.IO) {
                        // Tracking runs on the IO dispatcher in its own coroutine, so it does not
                        // delay the selection event raised next.
                        onRaiseEvent(DomainItemEvents.OnTrackScreenEvent("DomainItemScreen", "DisplayGroupsSelection"))
                    }
                    onRaiseEvent(DomainItemEvents.OnDisplayGroupSelectedEvent(it))
                    //pageNumber Start from 0, hashMap key starts from 1
                    scope.launch {
                        // The sheet is closed before any pager move, even when the early return
                        // below skips the scroll.
                        updateDisplayGroupSheet(false)
                        // One-based page number to match the group keys, for example page 0
                        // becomes 1.
                        val currentPage = pagerState.currentPage + 1
                        // Maps each displayGroupSrNo to how many items carry it, so
                        // groupCount.size is the number of distinct groups.
                        val groupCount = attributesUiState.displayGroupsState.displayGroupsDisplayItemList!!.groupingBy { it.displayGroupSrNo }.eachCount()
                        // Stops when there are no more distinct groups than the one-based page,
                        // for example 2 groups on page index 1 (value 2) does not scroll.
                        if(groupCount.size <= currentPage) return@launch

                        // attributesUiState is the value captured when this composable last ran; a
                        // selected number missing from the map counts as 0.
                        val currentGroupPosition = groupCount[attributesUiState.selectedDisplayGroupSrNo] ?: 0
                        // Worked case: the selected group has 2 items, so the position is 2;
                        // picking an item with group number 3 scrolls forward one page, picking
                        // number 1 scrolls back one, and picking 2 leaves the pager where it is.
                        if (it.displayGroupSrNo > currentGroupPosition
                        ) {
                            pagerState.animateScrollToPage(pagerState.currentPage + 1)
                        } else if (it.displayGroupSrNo < currentGroupPosition)
                            pagerState.animateScrollToPage(pagerState.currentPage - 1)
                    }
                },
                selectedKey = attributesUiState.displayGroupsState.selectedDisplayGroupItem?.displayGroupSrNo,
                onSearch = {
                    onRaiseEvent(DomainItemEvents.OnSearchTextChanged(it))
                }
            )
        }
    }

    /**
     * Renders only the attributes that are not in displayGroupList, using the list's equality
     * check, inside a column with 16 dp side padding.
     */
    @Composable
    private fun ShowNonDisplayGroupFields(
        displayGroupList: List<AttributeUiState>,
        attributesUiState: AttributesUiState,
        onFieldValueChanged: (AttributeEditorUiEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit
    ) {
        Column(modifier = Modifier.padding(horizontal = 16.dp)) {
            AttributeFields(
                fields = attributesUiState.items.filter {
                    !displayGroupList.contains(it)
                },
                attributesUiState = attributesUiState,
                onFieldValueChanged = onFieldValueChanged,
                onUiEvent = onUiEvent,
            )
        }
    }

    /**
     * Draws each field in order with a faint 2 dp divider between neighbours; an empty list draws
     * nothing and a single field draws no divider.
     */
    @Composable
    private fun AttributeFields(
        fields: List<AttributeUiState>,
        attributesUiState: AttributesUiState,
        onFieldValueChanged: (AttributeEditorUiEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit
    ) {
        fields.forEachIndexed { index, field ->
            AttributeField(
                attributeUiState = field,
                onFieldValueChanged = onFieldValueChanged,
                onUiEvent = onUiEvent,
                showTemperatureUnitSelection = attributesUiState.showTemperatureSelection,
            )
            // True for every field except the last, so dividers only separate fields.
            if (index < fields.size - 1) {
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 8.dp),
                    thickness = 2.dp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f)
                )
            }
        }
    }

    /**
     * Passes its parameters on to HierarchyBottomSheet under a fixed title; closing calls
     * closeSheet and create clicks are only logged.
     */
    @Composable
    private fun ShowHierarchyBottomSheet(
        showActionButtons: Boolean,
        bottomSheetScaffoldState: BottomSheetScaffoldState?,
        peekHeight: MutableState<Dp>,
        onNavigate: (Screen) -> Unit,
        onNavigateForResult: (Screen, (AttributeUiState?) -> Unit) -> Unit,
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        bottomSheetNavigator: Navigator,
        closeSheet: () -> Unit
    ) {
        HierarchyBottomSheet(modifier = Modifier,
            showActionButtons = showActionButtons,
            bottomSheetScaffoldState = bottomSheetScaffoldState,
            topBarText = stringResource(Res.string.domain_item_hierarchy_sheet_title),
            closeHierarchyBottomSheet = {
                closeSheet()
            },
            loadPeekHeightWithDelay = peekHeight,
            onNavigate = {
                onNavigate(it)
            },
            onNavigateForResult = { argument, callback ->
                onNavigateForResult(argument, callback)
            },
            onCreateClicked = {
                info("Track Analytics: Create button clicked from ShowHierarchyBottomSheet on DomainItemScreen")
            },
            identifyFeaturesHelper = identifyFeaturesHelper,
            bottomSheetNavigator = bottomSheetNavigator)
    }

    /**
     * Single-page layout: quick actions, then all attributes in one vertically scrolling column,
     * placed in the caller's Column through the ColumnScope receiver.
     */
    @Composable
    private fun ColumnScope.SinglePageComposable(
        header: DetailsHeader,
        attributesUiState: AttributesUiState,
        actionsToExclude: Set<String>,
        isOpenInWebEnabled: Boolean,
        onFieldValueChanged: (AttributeEditorUiEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        onQuickActionItemsClicked: (AddAttachmentItemInterface) -> Unit
    ) {
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .fillMaxWidth()
        ) {
            QuickActionItemsList(
                quickActionItemsList = header.quickActionItems,
                showEditor = true,
                actionsToExclude = actionsToExclude,
                onQuickActionItemsClicked = onQuickActionItemsClicked,
                attributesUiState = attributesUiState
            )
            // The divider appears only when there are quick action items to separate from the
            // fields.
            if (header.quickActionItems.isNotEmpty()) {
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 8.dp),
                    thickness = 2.dp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f)
                )
            }
            // Uses all items, unlike ShowNonDisplayGroupFields, which filters them.
            AttributeFields(
                fields = attributesUiState.items,
                attributesUiState = attributesUiState,
                onFieldValueChanged = onFieldValueChanged,
                onUiEvent = onUiEvent
            )
        }
        // The 48 dp spacer sits after the scrolling column, in the caller's column, and only when
        // open-in-web is on.
        if (isOpenInWebEnabled) {
            Spacer(modifier = Modifier.height(48.dp))
        }
    }

    /**
     * Header row showing the current display group title with an icon; tapping the row runs
     * onClick, while the icon raises the selection request and tracking events.
     */
    @Composable
    private fun DisplayGroupNavigationButton(
        modifier: Modifier,
        onClick: () -> Unit,
        scope: CoroutineScope,
        pagerState: PagerState,
        attributesUiState: AttributesUiState,
        selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
        raiseEvent: (DomainItemEvents) -> Unit
    ) {
        // Without a passed selection, falls back to the first group in the list, if there is one.
        var displayGroupItem = selectedDisplayGroupItem
        // The elvis applies before the comparison, so a missing list counts as size 0 and keeps
        // the null item.
        if(displayGroupItem == null && attributesUiState.displayGroupsState?.displayGroupsDisplayItemList?.size ?: 0 > 0)
            displayGroupItem = attributesUiState.displayGroupsState?.displayGroupsDisplayItemList!![0]
        // Clicks on this box pass trackAnalytics = false to clickableWrapper.
        Box(
            modifier = modifier
                .padding(vertical = 16.dp)
                .clickableWrapper(
                    onClick = onClick,
                    trackAnalytics = false
                )
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (displayGroupItem != null) {
                    // weight(1f) lets the title take the remaining width, so the icon stays at the
                    // row's end.
                    AstosText(
                        text = displayGroupItem.displayGroupTitle,
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .testTag("domain_item_screen_selected_display_group_title")
                            .weight(1f)
                    )
                }
                SelectAttach(modifier.align(Alignment.Top), onClick = {
                    scope.launch {
                        // Both events are raised in one coroutine, the request before the tracking
                        // event.
                        raiseEvent(DomainItemEvents.OnShowDisplayGroupsSelectionRequest(false))
                        raiseEvent(DomainItemEvents.OnTrackScreenEvent("DomainItemScreen", "DisplayGroupsSelection"))
                    }
                }, iconName = "ListIc", tintColor = MaterialTheme.colorScheme.onBackground)
            }
        }
    }

    /**
     * Turns a page index and group number into a position in the display item list and reports
     * whether that entry has all attributes touched; the last entry also counts as done once every
     * item is validated.
     */
    private fun isDisplayGroupCompleted(
        index: Int,
        displayGroupSrNo: Int,
        attributesUiState: AttributesUiState?
    ): Boolean {

        // A null state, null groups state or null list gives false.
        attributesUiState?.displayGroupsState?.displayGroupsDisplayItemList?.let {
            var position = index
            // Group 1 shifts the index by one, group 2 leaves it unchanged, and higher groups add
            // the count of list entries whose index is at most srNo - 2.
            if (displayGroupSrNo == 1)
                position += 1
            else if (displayGroupSrNo > 2)
                // Example: index 0, group 3 and entries with index 0 to 4: two entries have index
                // at most 1, so the position becomes 2.
                position += attributesUiState.displayGroupsState.displayGroupsDisplayItemList.filter { it.index <= displayGroupSrNo - 2 }
                    .size
            val allItemsTouched =
                attributesUiState.displayGroupsState.displayGroupsDisplayItemList[position].allAttributesTouched
            // For the last position or beyond, allItemsValidated can also make the group count as
            // completed.
            if (position >= (attributesUiState.displayGroupsState.displayGroupsDisplayItemList.size - 1))
                return allItemsTouched || attributesUiState.allItemsValidated
            return allItemsTouched
        }
        return false
    }

    /**
     * Sheet content for renaming an attachment or changing its description.
     */
    @Composable
    private fun screenBottomSheetSheetContent(
        state: DomainItemSheetContent,
        sheetState: SheetState,
        scope: CoroutineScope,
        onFieldValueChanged: (AttributeEditorUiEvent) -> Unit,
        raiseEvent: (DomainItemEvents) -> Unit,
    ) {
        // Each OK action sends a ValueChangedEvent carrying a TypeViewAttachmentsUIEvent and then
        // dismisses the sheet; cancel only dismisses it.
        AttachmentsBottomSheetContent(
            data = when (state) {
                is DomainItemSheetContent.RenameAttachment ->
                    AttachmentsBottomSheetData.RenameAttachment(
                        displayItem = state.displayItem,
                        onOKClicked = {
                            onFieldValueChanged(
                                AttributeEditorUiEvent.ValueChangedEvent(
                                    columnName = state.columnName,
                                    item = TypeViewAttachmentsUIEvent.UpdateNameEvent(
                                        displayItem = state.displayItem,
                                        label = it
                                    )
                                )
                            )
                            dismissSheet(scope, sheetState, raiseEvent)
                        }
                    )

                is DomainItemSheetContent.ChangeDescriptionAttachment ->
                    AttachmentsBottomSheetData.UpdateAttachmentDescription(
                        displayItem = state.displayItem,
                        onOKClicked = {
                            onFieldValueChanged(
                                AttributeEditorUiEvent.ValueChangedEvent(
                                    columnName = "",
                                    item = TypeViewAttachmentsUIEvent.UpdateDescriptionEvent(
                                        displayItem = state.displayItem,
                                        description = it
                                    )
                                )
                            )
                            dismissSheet(scope, sheetState, raiseEvent)
                        }
                    )
            },
            cancelSheet = {
                dismissSheet(scope, sheetState, raiseEvent)
            },
        )
    }

}

/**
 * Implementers supply the MutableState; the default methods read it, set it, or reset it.
 */
interface CustomCallbacks {
    val onContainerClicked: MutableState<Boolean>
    /**
     * A function can share its name with the property, and calls to it with a Boolean argument
     * resolve to this setter.
     */
    fun onContainerClicked(enabled:Boolean){
        onContainerClicked.value = enabled
    }

    fun isContainerClicked(): Boolean{
        return onContainerClicked.value
    }

    /**
     * Reset sets the flag to true, not false.
     */
    fun resetOnContainerClicked(){
        onContainerClicked.value = true
    }
}
