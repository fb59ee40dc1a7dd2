/*
 * Shows a field whose value is a list of child records as a column of cards, and edits one record
 * at a time in a bottom sheet backed by a ChildAttributesViewModel held per column name. Tapping
 * Add or a card sets editorIndex first (-1 for a new record, otherwise the card's position), then
 * initViewModel loads the record into the view model, and only then is the sheet shown. The sheet
 * holds either one ChildAttributesEditor or, when the config supports paging, a NavHost of
 * numbered pages. Both end in ChildAttributesEditorStateless, whose save button reads the shared
 * saveButtonState. Deleted records stay in the list, marked through their "_status" attribute, and
 * the cards skip them.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.attributedefinition.AddEditLabels
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.screens.DomainItemTypeId
import com.welvavex.kmp.compose.ui.screens.ParentAttributes
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch
import moe.tlaster.precompose.koin.koinViewModel
import com.welvavex.data.repository.util.QuickActionConfigUtil
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.ui.isUseMetricValue
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.TypeViewDisplayItemFactory
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.kmp.util.warn
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.rememberNavigator
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndBack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.LaunchedEffect
import com.welvavex.kmp.compose.ui.common.dialogs.DividerLine
import com.welvavex.kmp.compose.ui.screens.AttributesPage
import androidx.compose.material3.Text
import androidx.compose.ui.focus.FocusState
import com.welvavex.kmp.compose.modus.ButtonStyle
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItem
import com.welvavex.kmp.compose.ui.content.module.ui.actionButtonDetailsMap
import com.welvavex.kmp.compose.ui.utils.MoreActionItem
import com.welvavex.kmp.compose.ui.utils.InlineActionButtons

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun TypeViewJsonComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    // Read from a composition local, so the item type comes from whichever screen provides it; it
    // is passed into every initViewModel call below.
    val domainItemTypeId = DomainItemTypeId.current
    // Shared with the editor's save button: it starts enabled and reaches SaveButtonComposable
    // through ChildAttributesEditorContainer and ChildAttributesEditorStateless.
    val saveButtonState = remember { mutableStateOf(true) }
    // Remembered per onUiEvent, so the wrapped callback given to the editor and to delete keeps
    // its identity across recompositions and is rebuilt only when the caller passes a new handler.
    // Every event goes through handleAttributeEditorEvent together with saveButtonState.
    val onAttributeEditorUiEvent = remember(onUiEvent) {
        { uiEvent: AttributeEditorUiEvent ->
            handleAttributeEditorEvent(saveButtonState, onUiEvent, uiEvent)
        }
    }
    // Keyed by the column name, so each list field on a screen gets its own view model and two
    // such fields never share editor state.
    val typeViewJsonViewModel: ChildAttributesViewModel =
        koinViewModel(key = attributeUiState.columnName)
    val attributeJsonDisplay = createJsonDisplayItem(attributeUiState)
    // Null until the view model has been initialised; the editor sheet below is composed only once
    // this is non-null.
    val editorAttributes by typeViewJsonViewModel.editorAttributes.collectAsState()
    // Tracks whether the container itself holds focus, written by the onFocusChanged handler on
    // the column below.
    val showAddAttachmentIcon = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    // Recomputed when either input changes. Example: showError true and isReadOnlyView false give
    // true, which tints the container with the error colour; a read-only view never gets the tint.
    val isError = remember(attributeJsonDisplay.showError, attributeJsonDisplay.isReadOnlyView) {
        mutableStateOf(
            attributeJsonDisplay.showError && !attributeJsonDisplay.isReadOnlyView
        )
    }
    // With skipPartiallyExpanded the sheet moves only between hidden and fully expanded.
    val modalSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val parentAttributes = ParentAttributes.current
    val coroutineScope = rememberCoroutineScope()
    // rememberSaveable keeps these three values across saved-state restoration, so whether the
    // sheet is open and which record it edits are not lost.
    val isEditorVisible = rememberSaveable { mutableStateOf(false) }
    // -1 means a new record is being added; any other value is the position of the edited record
    // in the full list, deleted entries included.
    val editorIndex = rememberSaveable { mutableStateOf(-1) }
    // Passed as the editing-enabled flag when a new record is loaded, so added records start
    // editable.
    val startPage = rememberSaveable { mutableStateOf(true) }

    // The error tint applies only while isError holds; otherwise the background colour is left
    // unspecified.
    Column(
        modifier = Modifier.background(color = if (isError.value) ModusTheme.colors.errorContainer else Color.Unspecified)
            .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 0.dp)
            .focusRequester(focusRequester = focusRequester)
            .onFocusChanged {
                // isFocused is true only when this container itself has focus, not when one of its
                // children does.
                showAddAttachmentIcon.value = it.isFocused
            }
            .focusable()
            .kmpTestTag("typeViewJsonContainer")
    ) {
        Instructions(
            attributeJsonDisplay.instructions,
            "typeViewJsonInstructions"
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Tapping the label moves focus to the container through focusRequester.
            FieldLabel(
                attributeJsonDisplay.label,
                "typeViewJsonLabel",
                attributeJsonDisplay.mandatory,
                attributeJsonDisplay.isReadOnlyView.not()
            ) {
                focusRequester.requestFocus()
            }
            // The add button appears only for editable attributes, and then only when the config
            // is missing or isAddButtonVisible is not false; a null flag counts as visible.
            if (attributeUiState.editable) {
                Spacer(modifier = Modifier.weight(1f))
                if (attributeUiState.config?.isAddButtonVisible != false) {
                    // Runs during composition while the view model has no attributes. It preloads
                    // the new-value template as a create. The null check stops it from running
                    // again once editorAttributes is non-null.
                    if (editorAttributes == null) {
                        attributeUiState.newValueTemplate?.let { newValueTemplate ->
                            initViewModel(
                                typeViewJsonViewModel,
                                domainItemTypeId,
                                attributeUiState,
                                parentAttributes,
                                startPage,
                                editorIndex,
                                true,
                                newValueTemplate
                            )
                        }
                    }
                    ModusButton(
                        text = SharedRes.strings.add.text(),
                        icon = SharedRes.images.multi_attribute_list_add,
                        onClick = {
                            attributeUiState.newValueTemplate?.let { newValueTemplate ->
                                coroutineScope.launch {
                                    // Reset before initViewModel, because initViewModel reads
                                    // editorIndex to tell viewModel.init whether the record is
                                    // new; left unchanged after an earlier card tap, a new record
                                    // would be reported as an edit.
                                    editorIndex.value = -1
                                    initViewModel(
                                        typeViewJsonViewModel,
                                        domainItemTypeId,
                                        attributeUiState,
                                        parentAttributes,
                                        startPage,
                                        editorIndex,
                                        true,
                                        newValueTemplate
                                    )
                                    // The flag is set before show() so the sheet is composed;
                                    // show() then suspends until the sheet animation ends.
                                    isEditorVisible.value = true
                                    modalSheetState.show()
                                }
                            }
                        },
                        size = ButtonSize.X_SMALL,
                        type = ButtonType.PILL
                    )
                }
            }
        }
        // The full list, deleted entries included, so the indices used here match those used by
        // saving and deleting.
        val childAttributeList = attributeJsonDisplay.value
        Column(
            modifier = Modifier.fillMaxSize()
                .kmpTestTag("multiAttributeListContainer-${attributeUiState.columnName}"),
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            // index counts every entry, hidden deleted ones too, so the second card on screen may
            // be the third entry in the list. An entry is skipped only when it has a _status
            // attribute whose value is DELETED.
            childAttributeList.forEachIndexed { index, mapObject ->
                val statusKey = mapObject.keys.find { it == "_status" } ?: ""
                val status = mapObject[statusKey] as AttributeUiState?
                // Entries marked as deleted stay in the list but are not shown
                if (status?.value != "DELETED") {
                    // Delete is shown unless the config sets isDeleteButtonVisible to false; with
                    // no config it is shown.
                    JsonCard(
                        summaryDisplayFields = attributeUiState.config?.summaryDisplayFields,
                        displayItem = mapObject,
                        showDeleteButton = attributeUiState.config?.isDeleteButtonVisible ?: true,
                        onClick = {
                            val canShowDetails = attributeUiState.config?.isCanViewDetailScreen != false
                            val canEdit = attributeUiState.editable &&
                                attributeUiState.config?.isEditButtonVisible != false
                            if (canEdit || canShowDetails) {
                                // A card opens when it can be edited (editable and
                                // isEditButtonVisible not false) or when detail view is allowed
                                // (isCanViewDetailScreen not false). Example: a non-editable
                                // attribute with no config still opens, but read-only.
                                coroutineScope.launch {
                                    // Set before initViewModel, so viewModel.init is told this is
                                    // an existing record.
                                    editorIndex.value = index
                                    // The editing flag is a fresh state holding canEdit; when it
                                    // is false, initViewModel marks every attribute disabled and
                                    // not editable, giving a view-only sheet.
                                    initViewModel(
                                        typeViewJsonViewModel,
                                        domainItemTypeId,
                                        attributeUiState,
                                        parentAttributes,
                                        mutableStateOf(canEdit),
                                        editorIndex,
                                        false,
                                        mapObject
                                    )
                                    // Same order as Add: the flag first so the sheet is composed,
                                    // then show().
                                    isEditorVisible.value = true
                                    modalSheetState.show()
                                }
                            }
                        },
                        onDelete = { updatedValue ->
                            updateChildAttribute(
                                onAttributeEditorUiEvent,
                                attributeJsonDisplay,
                                childAttributeList,
                                index,
                                updatedValue
                            )
                        },
                        performAction = {}
                    )
                }
            }
        }

        // Both checks are needed: the flag survives restoration, while editorAttributes stays null
        // until the view model is initialised.
        if (isEditorVisible.value && editorAttributes != null) {
            // True only when editorIndex holds -1, which the Add button sets.
            val isAdd: Boolean = (editorIndex.value.let { editorIndex.value }
                ?: (editorIndex.value ?: -1)) == -1
            // The default title uses the attribute's alias name, or no name when the alias is
            // missing.
            var title: String = if (isAdd) {
                SharedRes.strings.multi_attribute_list_add.text(attributeUiState.aliasName ?: "")
            } else {
                SharedRes.strings.multi_attribute_list_edit.text(attributeUiState.aliasName ?: "")
            }
            // With paging, the entry for page "1" in pageTitle replaces the default title when
            // present; it is read as AddEditLabels and picks the add or edit label from isAdd.
            if (attributeUiState.config?.pagingSupported == true) {
                title = (attributeUiState.config?.pageTitle?.get("1") as AddEditLabels?)?.getLabel(isAdd) ?: title
            }
            // The unnamed lambda is onClose and the final null is customPageContent, so the
            // default editors are used.
            ChildAttributesEditorContainer(
                viewModel = typeViewJsonViewModel,
                applyFilter = {
                    applyFilterBeforePageTransistion(
                        typeViewJsonViewModel,
                        parentAttributes,
                        editorIndex
                    )
                },
                attributeUiState = attributeUiState,
                bottomSheetState = modalSheetState,
                onUiEvent = onAttributeEditorUiEvent,
                title = title,
                saveButtonState = saveButtonState,
                isCreate = (editorIndex.value.let { editorIndex.value }
                    ?: (editorIndex.value ?: -1)) == -1,
                onSave = { updatedValue ->
                    saveChildAttributes(
                        typeViewJsonViewModel,
                        onAttributeEditorUiEvent,
                        childAttributeList,
                        onValueChanged,
                        attributeJsonDisplay,
                        coroutineScope,
                        editorIndex,
                        modalSheetState,
                        isEditorVisible,
                        updatedValue
                    )
                },
                {
                    // Hides the sheet and only then clears isEditorVisible. The completion handler
                    // also runs when the hide is cancelled, and the isVisible check keeps the flag
                    // set while the sheet still shows.
                    coroutineScope.launch {
                        modalSheetState.hide()
                    }.invokeOnCompletion {
                        if (!modalSheetState.isVisible) {
                            isEditorVisible.value = false
                        }
                    }
                },
                null
            )
        }
    }
}

// Marks the item at the given index as deleted through its "_status" attribute. An item without
// a "_status" attribute (or with no state for it) is dropped from the returned list.
fun markItemAsDeleted(childAttributeList: List<Map<String, AttributeUiState>>, index: Int): List<Map<String, AttributeUiState>> =
    childAttributeList
        .toMutableList()
        .also {

            // Works on a copy, so the input list is not changed, and index must be within the
            // list. The entry is removed first and put back, with _status set to "DELETED", only
            // when that attribute exists and has a state; otherwise the list comes back one entry
            // shorter. Example: with three entries and index 1 having a _status, the result still
            // has three entries and entry 1 carries DELETED.
            val deletedItem = it[index].toMutableMap()
            it.removeAt(index)
            deletedItem.keys
                .firstOrNull { key -> key == "_status" }
                ?.let { statusKey ->
                    deletedItem[statusKey]?.copy(value = "DELETED")?.let { updatedState ->
                        deletedItem[statusKey] = updatedState
                        // Re-inserted at the same index so later entries keep their positions.
                        it.add(index, deletedItem)
                    }
                }
        }

/**
 * Wraps one list entry in a clickable card. The quick-action names "Delete" and "Edit" map to
 * onDelete and onClick, and inline actions appear only when showDeleteButton is true.
 */
@Composable
fun JsonCard(
    summaryDisplayFields: List<String>?,
    displayItem: Map<String, AttributeUiState>,
    showDeleteButton: Boolean,
    onClick: () -> Unit,
    onDelete: (Map<String, AttributeUiState>) -> Unit,
    performAction: (AttributeEditorUiEvent) -> Unit
) {
    // Read from the shared quick-action config on each recomposition; its listActions decide which
    // inline buttons JsonCardContent builds.
    val actions = QuickActionConfigUtil.getELMQuickActionConfig().listActions
    // Remembered against onClick, onDelete and displayItem, so a different entry or new callbacks
    // rebuild it. Names are matched exactly, and any other action name does nothing.
    val onActionTriggered = remember(onClick, onDelete, displayItem) {
        { action: String ->
            when (action) {
                "Delete" -> onDelete(displayItem)
                "Edit" -> onClick()
            }
            // The explicit Unit makes the lambda's result Unit, whatever the when branches return.
            Unit
        }
    }
    ModusCard(onClick = onClick, testTag = "domainItemListItemContainerTag") {
        JsonCardContent(
            showDeleteButton = showDeleteButton,
            actions = actions,
            onActionTriggered = onActionTriggered,
            summaryDisplayFields = summaryDisplayFields,
            displayItem = displayItem,
            performAction = performAction
        )
    }
}

// Draws the summary display fields of a card: the first field as a heading,
// the remaining non-blank fields as body text below it.
@Composable
fun CardContentSummaryDisplayFields(
    summaryDisplayFields: List<String>,
    displayItem: Map<String, AttributeUiState>,
    performAction: (AttributeEditorUiEvent) -> Unit
) {
    // Read once and passed to every field, so the unit display follows the metric setting.
    val isUseMetric = isUseMetricValue.current

    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 24.dp)
    ) {
        Row {
            // first() throws on an empty list; JsonCardContent calls this only when the list is
            // non-null and non-empty.
            val firstAttributeName = summaryDisplayFields.first()
            // The heading is never blanked, because blankIfNoValue stays false: a blank value is
            // still shown, and a missing or unsupported field shows its fallback text.
            val displayText = getSummaryTextForField(
                columnName = firstAttributeName,
                title = true,
                displayItem = displayItem,
                isUseMetric = isUseMetric,
            )

            ModusText(
                text = displayText,
                style = ModusTheme.typography.h6,
                color = ModusTheme.colors.onSurface
            )
        }

        // The remaining fields use blankIfNoValue, and the isNotBlank check then drops rows with
        // no value. Example: fields [name, size, note] with an empty note draw name as the heading
        // and only size below. A field absent from the map still shows its "Field missing" text.
        summaryDisplayFields.drop(1).forEach { childAttributeColumnName ->
            val displayText = getSummaryTextForField(
                columnName = childAttributeColumnName,
                displayItem = displayItem,
                title = false,
                blankIfNoValue = true,
                isUseMetric = isUseMetric,
            )
            if (displayText.isNotBlank()) {
                Row {
                    ModusText(
                        text = displayText,
                        style = ModusTheme.typography.body,
                        modifier = Modifier.padding(top = 3.dp),
                        color = ModusTheme.colors.onSurface
                    )
                }
            }
        }
    }
}

/**
 * Card content showing the first visible field as a headline, followed by up to
 * three more visible fields beneath it.
 */
@Composable
fun CardContentFirstXFields(displayItem: Map<String, AttributeUiState>, performAction: (AttributeEditorUiEvent) -> Unit) {
    val isUseMetric = isUseMetricValue.current

    // Only visible attributes count, taken in the map's iteration order, which decides which
    // fields appear.
    val visibleDisplayItems = displayItem.filterValues { it.visible }

    Column(
        modifier = Modifier.padding(
            horizontal = 16.dp,
            vertical = 24.dp
        )
    ) {
        // First field as primary text
        val primaryField = visibleDisplayItems.keys.firstOrNull() ?: return@Column
        val primaryText = getSummaryTextForField(
            primaryField,
            visibleDisplayItems,
            true,
            isUseMetric = isUseMetric
        )
        Row {
            ModusText(
                text = primaryText,
                variant = ModusTheme.typography.h6,
                colorName = ModusTheme.colors.onSurface,
            )
        }

        // Next 3 additional fields
        val additionalFields = visibleDisplayItems.keys.drop(1).take(3)
        // Example: six visible fields give a headline from the first and rows for the second to
        // fourth; the last two are not shown.
        additionalFields.forEach { columnName ->
            Row(modifier = Modifier.padding(top = 4.dp)) {
                val additionalText = getSummaryTextForField(
                    columnName,
                    visibleDisplayItems,
                    false,
                    isUseMetric = isUseMetric
                )
                ModusText(
                    text = additionalText,
                    variant = ModusTheme.typography.body,
                    modifier = Modifier.padding(top = 2.dp),
                    colorName = ModusTheme.colors.onSurface,
                )
            }
        }
    }
}

/**
 * A blank value gives "" only when blankIfNoValue is set. Otherwise a title gets valueDisplayText
 * and a body row gets cardDisplayText. An attribute missing from the map yields "Field missing
 * <column>", and one the factory cannot turn into a display item yields "Not supported <column>
 * <type>". Both of these also log a warning, so the card shows a marker instead of failing.
 */
fun getSummaryTextForField(columnName: String, displayItem: Map<String, AttributeUiState>, title: Boolean, blankIfNoValue: Boolean = false, isUseMetric: Boolean = false): String {
    val attributeUiState = displayItem.get(columnName)
    val displayText = if (attributeUiState != null) {
        // From here on, the display item shadows the map parameter of the same name.
        val displayItem = TypeViewDisplayItemFactory.CreateDisplayItem(attributeUiState, isUseMetric)
        if (displayItem != null) {
            val displayText = displayItem.valueDisplayText
            // Blankness is checked on valueDisplayText, even when cardDisplayText is the text
            // returned.
            if (blankIfNoValue && displayText.isBlank()) {
                ""
            } else {
                if (title) {
                    displayText
                } else {
                    displayItem.cardDisplayText
                }
            }
        } else {
            warn("TypeViewJsonComposable failed to create summary text for attribute columnName: [${attributeUiState.columnName}] " +
                    "attribute type: [${attributeUiState.fieldType}] attribute id: [${attributeUiState.attributeDefinitionId}]"
            )
            "Not supported ${attributeUiState.columnName} ${attributeUiState.fieldType}"
        }
    } else {
        warn("TypeViewJsonComposable failed to find attribute to create summary text for attribute columnName: [$columnName]")
        "Field missing $columnName"
    }
    return displayText
}

/**
 * Chooses the paged or single-page editor inside a bottom sheet dialog that is always marked
 * visible while composed; the caller shows or hides it by composing it or not.
 */
@Composable
fun ChildAttributesEditorContainer(viewModel: ChildAttributesViewModel,
                                   applyFilter: () -> Unit, attributeUiState: AttributeUiState,
                                   bottomSheetState: SheetState,
                                   onUiEvent: (AttributeEditorUiEvent) -> Unit,
                                   title: String,
                                   saveButtonState: MutableState<Boolean>,
                                   isCreate: Boolean,
                                   onSave: (record: Map<String, AttributeUiState>) -> Unit,
                                   onClose: () -> Unit,
                                   customPageContent: ((Int) -> (@Composable (PageContentParams) -> Unit))? = null) {
    val config = attributeUiState.config
    // Paging needs pagingSupported to be true and is never used for storeroom-materials
    // attributes, which always get the single-page editor.
    val usePagedEditor = config?.pagingSupported == true && attributeUiState.fieldType != FieldType.FieldTypeStoreroomMaterials
    // Remembered while the container stays composed, so the page reached is kept across
    // recompositions until cancel resets it.
    val navigator = rememberNavigator("jsonPaging")
    ResponsiveBottomSheetDialog(
        visible = true,
        sheetState = bottomSheetState,

        title = title,
        subTitle = title,
        onCancel = {
            // Reset the paged editor to its first page before closing
            if (usePagedEditor) {
                // Clears the back stack to its first entry and shows page 1, so the next opening
                // starts there instead of on the last page visited.
                navigator.navigate( "/paging/1", options = NavOptions(popUpTo = PopUpTo.First()))
            }
            onClose()
        }
    ) {
        if (usePagedEditor) {
            // This check always passes when usePagedEditor holds, since pagingSupported can only
            // be true on a non-null config.
            if (config != null) {
                ChildAttributesEditorPages(
                    attributeDefinitionId = attributeUiState.attributeDefinitionId,
                    config = config,
                    saveButtonState = saveButtonState,
                    onUiEvent = onUiEvent,
                    applyFilter = applyFilter,
                    viewModel = viewModel,
                    isCreate = isCreate,
                    navigator = navigator,
                    onClose = onClose,
                    onSave = onSave,
                    customPageContent = customPageContent,
                )
            }
        } else {
            ChildAttributesEditor( viewModel= viewModel,
                attributeDefinitionId= attributeUiState.attributeDefinitionId,
                saveButtonState= saveButtonState,
                onUiEvent= onUiEvent,
                onClose= onClose,
                onSave= onSave
            )
        }
    }
}

@Composable
fun ChildAttributesEditorPages(attributeDefinitionId: String?,
                               config: AttributeDefinitionData.Config,
                               saveButtonState: MutableState<Boolean>,
                               onUiEvent: (AttributeEditorUiEvent) -> Unit,
                               applyFilter: () -> Unit,
                               viewModel: ChildAttributesViewModel,
                               isCreate: Boolean,
                               onClose: () -> Unit, navigator: Navigator,
                               onSave: (record: Map<String, AttributeUiState>) -> Unit,
                               customPageContent: ((Int) -> (@Composable (PageContentParams) -> Unit))? = null) {
    // All three maps are required; if any is missing, nothing is drawn inside the sheet.
    val pageFields = config.pageFields
    val pageTitles = config.pageTitle
    val pageNextButtonTitles = config.pageNextButtonTitle
    if (pageFields != null && pageTitles != null && pageNextButtonTitles != null) {
        // Only numeric page keys are pages; they are shown in numeric order
        val orderedKeys = pageFields.keys.filter { it.toIntOrNull() != null }
            .sortedBy { it.toInt() }
        // Page keys are filtered and sorted as numbers, so keys "10", "2", "1" and "x" become 1,
        // 2, 10 and "x" is ignored. The start page falls back to "1" when no key is numeric.
        val initialPage = orderedKeys.firstOrNull() ?: "1"
        return NavHost(
            navigator = navigator,
            initialRoute = "/paging/$initialPage",
        ) {
            // One scene per ordered key, at route /paging/<key>, the same pattern the cancel
            // handler navigates to.
            for (page in orderedKeys) {
                scene(route = "/paging/$page") {
                    // previousPage is null on the first page and the preceding key elsewhere.
                    // nextPage is the following key; on the last page it is "0" when creating and
                    // null when editing. Example with keys 1, 2, 10 while creating: page 2 has
                    // previous 1 and next 10, and page 10 has previous 2 and next "0".
                    ChildAttributesEditorPage( title= pageTitles[page],
                        nextButtonName= pageNextButtonTitles[page],
                        previousPage= if (page.toInt() <= initialPage.toInt()) {
                            null
                        } else {
                            orderedKeys.elementAtOrNull(orderedKeys.indexOf(page) - 1)
                        },
                        nextPage= if (page.toInt() == orderedKeys.last()
                                .toInt()
                        ) {
                            if (isCreate) "0" else null
                        } else {
                            orderedKeys.elementAtOrNull(orderedKeys.indexOf(page) + 1)
                        },
                        modifier= it.backStackModifier(), viewModel= viewModel,
                        saveButtonState= saveButtonState,
                        onUiEvent= onUiEvent,
                        navigator= navigator,
                        applyFilter= applyFilter,
                        onSave= onSave,
                        onClose= onClose
                    ) {
                        // The !! holds because every key in orderedKeys came from pageFields.
                        // Items are keyed by attributeDefinitionId. The item whose id equals the
                        // list's own definition id is skipped, and when that id is null every item
                        // is shown.
                        items(pageFields[page]!!, key = {obj: AttributeUiState -> obj.attributeDefinitionId }) { attributeItem: AttributeUiState ->
                            if (attributeDefinitionId == null ||
                                attributeItem.attributeDefinitionId != attributeDefinitionId
                            ) {
                                ChildAttributeEditorItem( viewModel= viewModel,
                                    onUiEvent= onUiEvent,
                                    applyFilter= applyFilter,
                                    attributeUiState= attributeItem,
                                    customPageContent= customPageContent
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// Lays out a single page of attribute editors with its title bar and content.
@Composable
internal fun Page(
    attributeDefinitionId: String?,
    viewModel: ChildAttributesViewModel,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    totalPages: Int,
    pageIndex: Int,
    fields: List<String>,
    title: String,
    nextButtonTitle: String,
    onNext: () -> Unit,
    onBack: () -> Unit,
    onClose: () -> Unit,
    onSave: (attributes: Map<String, AttributeUiState>) -> Unit,
    customContent: (@Composable (PageContentParams) -> Unit)? = null
) {
    // pageIndex counts from 1: page 1 gets a close header, and later pages get a back header whose
    // done button also closes.
    val scope = rememberCoroutineScope()
    Column(modifier = Modifier.fillMaxSize()) {
        if (pageIndex > 1) {
            DragHandleWithTitleAndBack(
                title = title,
                isBackButtonVisible = true,
                isSaveButtonEnabled = true,
                onBackButtonClick = onBack,
                doneText = title,
                onDoneButtonClick = onClose
            )
        } else {
            DragHandleWithTitleAndClose(
                title = title,
                isBackButtonVisible = true,
                onCloseButtonClick = onClose,
                doneText = title
            )
        }
        // Reads the whole editor state and keeps only the keys in fields, so each page shows its
        // own slice of one shared record; a null state counts as empty.
        val attributesPerPage =
            viewModel.editorAttributes.collectAsState().value ?: emptyMap()
        val pageSpecificAttributes =
            attributesPerPage.filterKeys { fields.contains(it) }.toMutableMap()
        // all() is true for an empty map too, so a page with no matching fields shows
        // NoItemsFound, as does a page whose fields are all hidden.
        val isAllPageAttributesInvisible =
            pageSpecificAttributes.values.all { !it.visible }
        when {
            isAllPageAttributesInvisible -> {
                NoItemsFound()
            }

            customContent != null -> {
                // Custom pages route value changes through handleValueChangedForCustom, remembered
                // per view model.
                val onValueChanged = remember(viewModel) {
                    { event: AttributeEditorUiEvent.ValueChangedEvent ->
                        handleValueChangedForCustom(viewModel, event)
                    }
                }

                // On the last page (pageIndex == totalPages) the button saves the full editor
                // record, not just this page's slice; on earlier pages it advances. Example: with
                // totalPages 3, pages 1 and 2 call onNext and page 3 calls onSave.
                val onNextAction = remember(pageIndex, totalPages, onSave, viewModel, onNext) {
                    {
                        if (pageIndex == totalPages) {
                            onSave(viewModel.getEditorAttributesValue())
                        } else {
                            onNext()
                        }
                    }
                }

                customContent(
                    PageContentParams(
                        editorAttributes = pageSpecificAttributes,
                        viewModel = viewModel,
                        saveButtonState = saveButtonState,
                        onUiEvent = onUiEvent,
                        onValueChanged = onValueChanged,
                        submitButtonText = nextButtonTitle,
                        onSave = onNextAction,
                        onClose = onClose
                    )
                )
            }

            else -> {
                // Default pages route value changes through handleValueChangedForDefault,
                // remembered per view model.
                val onValueChanged = remember(viewModel) {
                    { event: AttributeEditorUiEvent.ValueChangedEvent ->
                        handleValueChangedForDefault(viewModel, event)
                    }
                }

                // Same last-page rule as the custom branch; only the value-change handler differs.
                val onNextAction = remember(pageIndex, totalPages, onSave, viewModel, onNext) {
                    {
                        if (pageIndex == totalPages) {
                            onSave(viewModel.getEditorAttributesValue())
                        } else {
                            onNext()
                        }
                    }
                }

                ChildAttributesEditorStateless(
                    attributeDefinitionId = attributeDefinitionId,
                    editorAttributes = pageSpecificAttributes,
                    saveButtonState = saveButtonState,
                    onUiEvent = onUiEvent,
                    onValueChanged = onValueChanged,
                    submitButtonText = nextButtonTitle,
                    onSave = onNextAction,
                    onClose = onClose
                )
            }
        }
    }
}

/*
 * Builds the child attribute editor and wires its view model state and callbacks
 * into the stateless editor.
 */
@Composable
fun ChildAttributesEditor(
    attributeDefinitionId: String?,
    viewModel: ChildAttributesViewModel,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onSave: (Map<String, AttributeUiState>) -> Unit,
    onClose: () -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    // orEmpty gives an empty editor until the view model holds attributes.
    val editorAttributes = viewModel.editorAttributes.collectAsState().value.orEmpty()
    // Remembered per view model, so the callback stays the same across recompositions.
    val onValueChanged = remember(viewModel) {
        { it: AttributeEditorUiEvent.ValueChangedEvent ->
            handleValueChanged(viewModel, it)
        }
    }
    // Reads editorAttributesValue at click time, so the save gets the latest edits rather than the
    // state from the last recomposition.
    val onSaveClick = remember(onSave, viewModel) {
        {
            onSave(viewModel.editorAttributesValue)
        }
    }

    ChildAttributesEditorStateless(
        attributeDefinitionId = attributeDefinitionId,
        editorAttributes = editorAttributes,
        saveButtonState = saveButtonState,
        onUiEvent = onUiEvent,
        onValueChanged = onValueChanged,
        onSave = onSaveClick,
        onClose = onClose
    )
}

// Lays out the attribute editor page with its save button and enables the save
// button whenever the attribute definition changes.
@Composable
fun ChildAttributesEditorStateless(
    attributeDefinitionId: String?,
    editorAttributes: Map<String, AttributeUiState>,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    submitButtonText: String = text(SharedRes.strings.save),
    onSave: () -> Unit,
    onClose: () -> Unit,
) {
    // Owned here and given to the save button, which takes focus before saving.
    val focusRequester = remember { FocusRequester() }

    // Runs on first composition and again whenever attributeDefinitionId changes, sending an event
    // that enables save for each newly shown definition.
    LaunchedEffect(attributeDefinitionId) { onUiEvent(AttributeEditorUiEvent.EnableSaveButtonEvent(true)) }
    Column(
        modifier = Modifier.fillMaxWidth().fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) lets the attributes fill the space above the divider, keeping the save button
        // at the bottom.
        Row(
            modifier = Modifier.fillMaxWidth().weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The key list follows the map's iteration order, and the padding adds 270 dp of space
            // below the last field.
            AttributesPage(
                editorUiState = editorAttributes,
                editorAttributesKey = editorAttributes.keys.toList(),
                isNavigationEnabled = true,
                isEditMode = false,
                isShowHeaderRequired = false,
                onValueChanged = { event ->
                    onValueChanged(event)
                },
                onUiEvent = onUiEvent,
                containerColor = ModusTheme.colors.onPrimary,
                pageContentPadding = PaddingValues(bottom = 270.dp),
            )
        }
        DividerLine()
        SaveButtonComposable(
            enabled = saveButtonState.value,
            submitButtonText = submitButtonText,
            focusRequester = focusRequester,
            onSave = onSave,
        )
    }
}

@Composable
fun SaveButtonComposable(
    enabled: Boolean, submitButtonText: String,
    focusRequester:
        FocusRequester,
    onSave: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.surface)
            .padding(16.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The button itself is focusable. A click moves focus to it before onSave runs, so focus
        // leaves any field being edited first. Clicks do nothing while enabled is false.
        ModusButton(
            submitButtonText,
            modifier = Modifier
                .kmpTestTag("multiAttributeListSaveButton")
                .fillMaxWidth()
                .focusRequester(focusRequester)
                .focusable(true),
            style = ButtonStyle.PRIMARY,
            enabled = enabled,
            onClick = {
                focusRequester.requestFocus()
                onSave()
            },
        )
    }
}

@Composable
fun NoItemsFound() {
    // Centres the no-items text in all the space it is given.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = SharedRes.strings.no_items_found.text(),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body2
        )
    }
}

/**
 * EnableSaveButtonEvent is handled here by writing its flag into the shared state; every other
 * event is passed on unchanged.
 */
private fun handleUiEvent(
    saveButtonEvent: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    uiEvent: AttributeEditorUiEvent
) {
    when (uiEvent) {
        is AttributeEditorUiEvent.EnableSaveButtonEvent -> {
            saveButtonEvent.value = uiEvent.enable
        }
        else -> {
            onUiEvent(uiEvent)
        }
    }
}

/**
 * hasFocus is true when this node or any of its children holds focus.
 */
private fun onAddAttachmentFocusChange(
    addAttachmentIconState: MutableState<Boolean>,
    focusState: FocusState
) {
    setAddAttachmentIconState(addAttachmentIconState, focusState.hasFocus)
}

/**
 * Sends OnDeleteRowEvent with the field's column name and a list in which the entry at index is
 * marked deleted, or dropped when it has no _status attribute.
 */
private fun onDeleteIconClicked(
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    jsonDisplayItem: TypeViewJsonDisplayItem,
    deleteList: List<Map<String, AttributeUiState>>,
    index: Int,
    updatedList: Map<String, AttributeUiState>
) {
    onAttributeEditorUiEvent(
        AttributeEditorUiEvent.OnDeleteRowEvent(
            jsonDisplayItem.attributeColumnName,
            markItemAsDeleted(deleteList, index)
        )
    )
}

private fun handleUiEventAfterNavigation(uiEvent: AttributeEditorUiEvent) {
    // no-op
}

/**
 * Runs after a hide attempt. The visible flag is cleared and the index reset to -1 only if the
 * sheet really ended up hidden, so a cancelled hide leaves the editor open.
 */
private fun onHideCompleted(
    sheetState: SheetState,
    showBottomSheet: MutableState<Boolean>,
    bottomSheetItemIndex: MutableState<Int>,
    error: Throwable?
) {
    if (!sheetState.isVisible) {
        setEditorVisible(showBottomSheet, false)
        setEditorIndex(bottomSheetItemIndex, -1)
    }
}

private fun onEditorValuesSubmitted(
    viewModel: ChildAttributesViewModel,
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    childAttributeList: List<AttributeUiState>,
    onValueChanged: (AttributeEditorUiEvent) -> Unit,
    displayItem: TypeViewJsonDisplayItem,
    scope: CoroutineScope,
    editorIndex: MutableState<Int>,
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    newValue: Map<String, AttributeUiState>
) {
    // The save goes ahead only when validation reports no invalid field; otherwise nothing is sent
    // and the sheet stays open.
    val invalidFieldExists = viewModel.validateAndUpdateAttributes(newValue)
    if (!invalidFieldExists) {
        // Save is disabled before the list is updated and the sheet starts hiding.
        onAttributeEditorUiEvent(AttributeEditorUiEvent.EnableSaveButtonEvent(false))
        // A mutable copy of the current list is passed, with the index (-1 for a new entry), to
        // processForSave. That same copy is then sent as the field's new value.
        val updatedValue = childAttributeList.toMutableList()
        viewModel.processForSave(
            getEditorIndex(editorIndex),
            true,
            updatedValue,
            newValue
        )
        onValueChanged(
            AttributeEditorUiEvent.ValueChangedEvent(
                attributeColumnName = displayItem.attributeColumnName,
                value = updatedValue
            )
        )
        // The hide runs in the given scope; its completion handler passes any failure or
        // cancellation on to onEditorSheetCompleted.
        scope.launch {
            bottomSheetState.hide()
        }.invokeOnCompletion {
            onEditorSheetCompleted(bottomSheetState, editorVisible, editorIndex, it)
        }
    }
}

/**
 * Clears only the visible flag, and only once the sheet reports it is hidden; the editor index is
 * left as it was.
 */
private fun onEditorSheetHidden(
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    it: Throwable?
) {
    if (!bottomSheetState.isVisible) {
        setEditorVisible(editorVisible,false)
    }
}

/**
 * These accessors only read or write the value of the state holder they are given.
 */
private fun getEditorAttributes(editorAttributes: State<Map<String, AttributeUiState>>): Map<String, AttributeUiState> =
    editorAttributes.value

private fun getAddAttachmentIconState(addAttachmentIconState: MutableState<Boolean>): Boolean =
    addAttachmentIconState.value

private fun setAddAttachmentIconState(addAttachmentIconState: MutableState<Boolean>, value: Boolean) {
    addAttachmentIconState.value = value
}

private fun getErrorState(errorState: MutableState<Boolean>): Boolean = errorState.value

private fun getEditorVisible(editorVisible: MutableState<Boolean>): Boolean = editorVisible.value

private fun setEditorVisible(editorVisible: MutableState<Boolean>, value: Boolean) {
    editorVisible.value = value
}

private fun getEditorIndex(editorIndex: MutableState<Int>): Int = editorIndex.value

private fun setEditorIndex(editorIndex: MutableState<Int>, value: Int) {
    editorIndex.value = value
}

private fun getEditorEditingEnabled(editorEditingEnabled: MutableState<Boolean>): Boolean =
    editorEditingEnabled.value

private fun setEditorEditingEnabled(editorEditingEnabled: MutableState<Boolean>, value: Boolean) {
    editorEditingEnabled.value = value
}

/**
 * Must be called after editorIndex is set, because it reads that index to tell viewModel.init
 * whether the record is new.
 */
private fun initViewModel(
    viewModel: ChildAttributesViewModel,
    domainItemTypeId: String,
    placeholderAttributeUiState: AttributeUiState,
    parentAttributes: Map<String, AttributeUiState>,
    editorEditingEnabled: MutableState<Boolean>,
    editorIndex: MutableState<Int>,
    create: Boolean,
    editorAttributesList: Map<String, AttributeUiState>,
) {
    // Only new records get isMultiSelect set: a config override wins, and otherwise coded-value
    // fields become multi-select. Example: a CODED_VALUE field without an override gets true, the
    // same field with override false gets false, and a text field without an override gets false.
    val initializedAttributes =  if (create) {
        editorAttributesList.mapValues { (_, value) ->
            value.copy(
                isMultiSelect = value.config?.isOverrideChildMultiSelectValue
                    ?: (value.fieldType == FieldType.CODED_VALUE)
            )
        }
    } else editorAttributesList
    // When editing is enabled, the view model applies its constraints to the attributes. Otherwise
    // every attribute is copied as disabled and not editable, which is how the view-only sheet is
    // built.
    val updatedAttributesList =if (getEditorEditingEnabled(editorEditingEnabled)) {
        viewModel.initializeConstraints(
            initializedAttributes
        )
    } else {
        initializedAttributes.mapValues { (_, value) -> value.copy(isEnabled = false, isEditable = false) }
    }
    // an editor index of -1 marks a new entry
    viewModel.init(
        getEditorIndex(editorIndex) == -1,
        domainItemTypeId,
        placeholderAttributeUiState.attributeDefinitionId,
        parentAttributes,
        updatedAttributesList
    )
}

private fun applyFilterBeforePageTransistion(
    viewModel: ChildAttributesViewModel,
    parentAttributes: Map<String, AttributeUiState>,
    editorIndex: MutableState<Int>
) {
    // Tells the view model whether the record is new, using the same editorIndex == -1 rule as
    // initViewModel.
    viewModel.applyFilterBeforePageTransistion(parentAttributes, getEditorIndex(editorIndex) == -1)
}

private fun onJsonCardActionSelected(
    onClick: () -> Unit,
    onDelete: (Map<String, Any?>) -> Unit,
    displayItem: Map<String, Any?>,
    actionName: String
) {
    // Names are matched exactly in upper case; any other name, including a different case, does
    // nothing.
    when (actionName) {
        "EDIT" -> {
            onClick()
        }

        "DELETE" -> {
            onDelete(displayItem)
        }
    }
}

// Content of the JSON card: the summary or first fields row, and the
// optional inline action buttons.
@Composable
private fun JsonCardContent(
    displayItem: Map<String, AttributeUiState>,
    performAction: (AttributeEditorUiEvent) -> Unit,
    showDeleteButton: Boolean,
    actions: List<QuickActionItem>,
    onActionTriggered: (MoreActionItem) -> Unit,
    summaryDisplayFields: List<String>? = null
) {
    Column {
        Row {
            // weight(1f) gives the text column all the width left in the row.
            Column(modifier = Modifier.weight(1f)) {
                // Configured summary fields take priority; with none, the first visible fields are
                // shown.
                if (!summaryDisplayFields.isNullOrEmpty()) {
                    CardContentSummaryDisplayFields(
                        summaryDisplayFields = summaryDisplayFields,
                        displayItem = displayItem,
                        performAction = performAction
                    )
                } else {
                    CardContentFirstXFields(displayItem, performAction)
                }
            }
        }
        // This flag controls every inline action, not only delete.
        if (showDeleteButton) {
            // Actions without a known button detail are skipped.
            val inlineActions = remember(actions) {
                // Actions with no entry in actionButtonDetailsMap are dropped, and the list is
                // rebuilt only when actions changes.
                actions.mapNotNull { action ->
                    val details = actionButtonDetailsMap[action.action]
                    details?.let {
                        MoreActionItem(it.item.name, it.text, it.imageResource)
                    }
                }
            }
            InlineActionButtons(
                actions = inlineActions,
                onActionTriggered = onActionTriggered,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
