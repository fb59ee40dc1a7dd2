/*
 * Shows a list-valued attribute as a table of child rows. When the capability allows create or
 * edit, it adds an "Add" button, a filter editor, a bottom sheet for editing one row, and a
 * snackbar. Child definitions, the column sort order and batch definitions come from an injected
 * ChildAttributesViewModel, while sheet visibility, the editing flag and the edited row index live
 * in remembered state. Each path that changes the list (filter apply, sheet save, add,
 * explode-on-create) runs processForSave on a mutable copy of the current rows and reports the
 * result through onValueChanged as a ValueChangedEvent keyed by the attribute column name. The
 * edited index and editing flag must be set before initViewModel runs, because it reads both to
 * choose between creating a new row and updating one.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.window.core.layout.WindowWidthSizeClass
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.koinInject

/**
 * Returns early and draws nothing when extractDisplayItem yields null. The rows come from
 * complexAttributeValue through an unchecked generic cast, so any value that is not a List becomes
 * an empty list. A List whose elements are not maps still passes the cast.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TypeViewJsonComposable(
    attributeUiState: AttributeUiState,
    onUiEvent : ((AttributeEditorUiEvent) -> Unit),
    onValueChanged : ((AttributeEditorUiEvent) -> Unit)
) {
    // Step 1: Extract display item
    val displayItem = extractDisplayItem(attributeUiState) ?: return
    // Step 2: Initialize ViewModel
    val viewModel: ChildAttributesViewModel = koinInject()
    // Get the child from the content model
    val childAttributeList = attributeUiState.complexAttributeValue as? List<Map<String, AttributeUiState>> ?: emptyList()
    // check if ChildAttributeDefinitionId is available or not
    if(attributeUiState.attributeDefinitionId != null) {
        // This is not remembered, so it runs on every recomposition while an attribute definition
        // id is present. The result is handed straight to calculateCompanionColumnDisplayValue
        // together with the current rows, before companionColumnCount is collected below.
        val childAttributesDefinition = viewModel.getAttributeDefinitionList(
            attributeUiState.attributeDefinitionId, AttributeError.FAILED_TO_LOAD_CHILD_ATTRIBUTES.name)
        viewModel.calculateCompanionColumnDisplayValue(childAttributesDefinition=childAttributesDefinition, childAttributeList=childAttributeList)
    }
    // This Boolean decides whether batch display values are generated. While it is true, the batch
    // effect below does nothing.
    val companionBarValue by viewModel.companionColumnCount.collectAsState()
    // Use attributeColumnNames directly for dynamic column headers (e.g., "capacity", "temperature")
    val columnHeaderNames = displayItem.attributeColumnNames

    // Step 3: Load editor column order if editor is configured
    val editorColumnSortOrder = remember(attributeUiState.tabDefinitionId) {
        // The remember is keyed on tabDefinitionId only. The order is rebuilt when the tab
        // changes, but not when attributeDefinitionId alone changes. With no tab the order is
        // null, so the plain column header is shown and batch display generation is skipped.
        if (attributeUiState.tabDefinitionId != null) {
            viewModel.getEditorColumnSortOrder(
                attributeUiState.attributeDefinitionId,
                attributeUiState.tabDefinitionId)
        } else {
            // A null order also makes filterAttributesOnCreate null for the bottom sheet.
            null
        }
    }

    // Controls whether ChildItemEditBottomSheet is shown. It is set true by the add button and
    // false only after a successful sheet save has hidden the sheet.
    var editorVisible by remember { mutableStateOf(false) }
    // Decides in initViewModel whether the row attributes stay editable or are turned into a
    // read-only copy.
    var editorEditingEnabled by remember { mutableStateOf(false) }
    // -1 marks a new row. initViewModel and applyFilterBeforePageTransistion pass editorIndex ==
    // -1 to the view model, and every processForSave call receives this index.
    var editorIndex by remember { mutableStateOf(-1) }
    // Mirrors whether anything inside the CapabilityGate has focus. It is cleared after an add,
    // directly or after a short delay.
    var addAttachmentIconState by remember { mutableStateOf(false) }
    // Drives isEditorMenuShown on the sheet, and the sheet writes it back through
    // updateEditorMenuShown.
    var showMoreActionsSheet by remember { mutableStateOf(false) }

    // Initialises the view model for the edited item; when editing is disabled the attributes get a read-only copy
    fun initViewModel(
        viewModel: ChildAttributesViewModel,
        domainItemTypeId: String,
        parentAttributes: Map<String, AttributeUiState>,
        attributes: Map<String, AttributeUiState>
    ) {
        // editorIndex and editorEditingEnabled are read when this runs, not when the local
        // function was declared. Callers must therefore update them first, as the add button does.
        viewModel.init(
            editorIndex == -1,
            domainItemTypeId,
            attributeUiState.attributeDefinitionId,
            parentAttributes,
            if (editorEditingEnabled) {
                attributes
            } else {
                // Every attribute is copied with isEditable and isEnabled both false. mapValues
                // builds a new map, so the caller's map is left unchanged.
                attributes.mapValues { it.value.copy(isEditable = false, isEnabled = false) }
            }
        )
    }

    // A thin wrapper so the filter callback passes the same new-item flag that initViewModel uses.
    fun applyFilterBeforePageTransistion(
        viewModel: ChildAttributesViewModel,
        parentAttributes: Map<String, AttributeUiState>
    ) {
        viewModel.applyFilterBeforePageTransistion(parentAttributes, editorIndex == -1)
    }

    // State to track the attribute definition ID for batch loading
    var batchLoadingDefinitionId by remember { mutableStateOf<String?>(null) }
    // State to track error with retry option
    var batchLoadingError by remember { mutableStateOf<String?>(null) }
    // Copies the definition id into state on first composition and whenever the id changes. Until
    // this effect has run, the batch id is null and no batch request is made.
    LaunchedEffect(attributeUiState.attributeDefinitionId) {
        batchLoadingDefinitionId = attributeUiState.attributeDefinitionId
    }

    // Fetch batch attributes
    val batchChildAttributeDefinition = if (batchLoadingDefinitionId != null) {
        // Not remembered, so it is called on every recomposition while the batch id is non-null.
        // The returned value is queried both by checkIfError and by checkDataIfSuccess.
        viewModel.getBatchAttributeDefinitionList(
            batchLoadingDefinitionId!!,
            AttributeError.FAILED_TO_LOAD_BATCH_CHILD_ATTRIBUTES.name
        )
    } else {
        // With no batch id there is no result. The error checks below are still called on this
        // null value.
        null
    }
    // Handle error state in batch loading with retry option
    LaunchedEffect(batchChildAttributeDefinition.checkIfError()) {
        // The effect is keyed on the error text, so it runs again only when that text changes, not
        // on every recomposition.
        val errorMsg = batchChildAttributeDefinition.checkIfError()
        // An empty string means no error, so nothing is recorded or retried.
        if (errorMsg.isNotEmpty()) {
            batchLoadingError = errorMsg
            // Retry the call
            batchLoadingDefinitionId = null
            batchLoadingDefinitionId = attributeUiState.attributeDefinitionId
        }
    }
    // A nullable list. When it is null or empty and companionBarValue is false, the content card
    // shows its loading state.
    val batchAttributesDefinition = batchChildAttributeDefinition.checkDataIfSuccess()
    // Generate display values for batch mode
    LaunchedEffect(companionBarValue, batchAttributesDefinition, editorColumnSortOrder) {
        // Batch display values are generated only when all three conditions hold. For example,
        // companionBarValue false, two batch definitions and three editor columns triggers
        // generation, while an empty sort order or a true companionBarValue skips it. The effect
        // runs again when any of the three keys changes.
        if (!companionBarValue && !batchAttributesDefinition.isNullOrEmpty() && !editorColumnSortOrder.isNullOrEmpty()) {
            viewModel.generateBatchDisplayValuesForEditorColumns(
                editorColumnSortOrder,
                batchAttributesDefinition,
                childAttributeList)
        }
    }

    // Step 4: Determine available height based on device type
    val windowSizeClass = currentWindowAdaptiveInfo1().windowSizeClass
    // Only an EXPANDED width class gets the tablet height. Compact and medium widths both fall
    // back to the phone height.
    val availableHeight = if (windowSizeClass.windowWidthSizeClass == WindowWidthSizeClass.EXPANDED) {
        FULL_HEIGHT_FOR_TABLET
    } else {
        FULL_HEIGHT_FOR_PHONE
    }

    // Step 5: Set up bottom sheet state
    val bottomSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { it != SheetValue.PartiallyExpanded }
    )

    // The scope belongs to this composition and is used to hide the sheet and to run delayed focus
    // resets after saves.
    val scope = rememberCoroutineScope()

    // Step 6: Wrap in capability gate
    CapabilityGate(
        capability = attributeUiState.personaUiCapability,
        perUserPermission = true,
        modifier = Modifier.onFocusChanged { addAttachmentIconState = it.hasFocus }
    ) { updatedPersonaUiCapability ->

        Column() {
            // Column header (hide when editor columns are configured as they already provide column headers)
            if (editorColumnSortOrder.isNullOrEmpty()) {
            // Shown only when the editor sort order is null or empty. Configured editor columns
            // supply their own headers.
            TypeViewJsonColumnHeader(
                columnHeaderNames = columnHeaderNames,
                context = attributeUiState.tabDefinitionId
            )
        }

            // description
            displayItem.description?.let { description ->
                TypeViewJsonDescription(description = description)
            }
            // Content card
            TypeViewJsonContentCard(
                displayItem = displayItem,
                updatedPersonaUiCapability = updatedPersonaUiCapability,
                editorVisible = editorVisible,
                editorIndex = editorIndex,
                bottomSheetState = bottomSheetState,
                companionBarValue = companionBarValue ?: false,
                isLoading = !companionBarValue==true && batchAttributesDefinition.isNullOrEmpty(),
                isError = batchChildAttributeDefinition.checkIfError().isNotEmpty(),
                errorMessage = batchChildAttributeDefinition.checkIfError().replace("_", " ").uppercase(),
                displayAttributesList = childAttributeList,
                tabDefinitionId = attributeUiState.tabDefinitionId,
            ) {
                // The add button exists only for EDIT_CREATE. Other entity types see the content
                // card without it.
                if (updatedPersonaUiCapability.entityType == EntityType.EDIT_CREATE) {
                    // clip comes before clickable, so the click ripple stays inside the rounded
                    // corners.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(16.dp).clip(
                            shape = RoundedCornerShape(JSON_LIST_ADD_BUTTON_CORNER_RADIUS.dp)
                        ).clickable {
                            // Editing is enabled and the index reset before initViewModel, which
                            // reads both, so the new row is editable and created as new.
                            editorEditingEnabled = true
                            editorIndex = -1
                            // The new row's attributes are generated from the existing rows and
                            // the definition id. attributeList!! throws if the parent has no
                            // attribute list.
                            initViewModel(
                                viewModel,
                                attributeUiState.domainItemTypeId,
                                attributeUiState.attributeList!!,
                                generateAttributesForNewItem(
                                    DEFAULT_INDEX_FOR_NEW_ITEM, childAttributeList,
                                    attributeUiState.attributeDefinitionId
                                )
                            )
                            // The focus flag is cleared and the sheet is shown only after the view
                            // model has been initialised for the new row.
                            addAttachmentIconState = false
                            editorVisible = true
                        }.testTag("AddChildItemButton"),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // The icon's content description is the display title in lower case.
                        Icon(
                            painter = painterResource(MainRes.drawable.ic_add),
                            contentDescription = displayItem.title.lowercase(),
                            tint = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.size(16.dp)
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        // Spaces in the title become underscores after lowercasing, so a title
                        // "Battery Pack" reads "Add battery_pack".
                        Text(
                            text = "Add ${displayItem.title.lowercase().replace(" ", "_")}",
                            style = MaterialTheme.typography.displayMedium.copy(
                                fontSize = PRIMARY_TEXT_FONT_SIZE.sp,
                                fontWeight = JSON_CHILD_HEADER_FONT_WEIGHT,
                                color = MaterialTheme.colorScheme.primary
                            ),
                        )
                    }
                }
            }

            // On filter apply, editing is turned off, the view model's filter is applied with the
            // current new-item flag, and then the value is saved into a copy of the rows without
            // exploding before the new list is emitted upward.
            TypeViewJsonFilterAttributesEditor(
                onApplyFilterEvent = { newValue ->
                    val shouldExplodeForFilter = false
                    editorEditingEnabled = false
                    applyFilterBeforePageTransistion(
                        viewModel,
                        attributeUiState.attributeList!!,
                    )
                    val newListForFilter = childAttributeList.toMutableList()
                    processForSave(
                        editorIndex,
                        shouldExplodeForFilter,
                        newListForFilter,
                        newValue
                    )
                    onValueChanged.invoke(
                        AttributeEditorUiEvent.ValueChangedEvent(
                            displayItem.attributeColumnName,
                            data = newListForFilter
                        )
                    )
                },
                onAttributeEditorUiEvent = { event ->
                    onUiEvent.invoke(event)
                },
                onCheckFilterDIQValueListUsingCoroutine = { attributeUiState: AttributeUiState?, iDomainItemUseCases: IDomainItemUseCases ->
                    viewModel.checkFilterDIQValueListUsingCoroutine(attributeUiState, iDomainItemUseCases)
                },
                filterAttributeUiState = viewModel.filterAttributeUiState.collectAsState().value,
                updatedPersonaUiCapability = updatedPersonaUiCapability
            )

            // Determine if this is new item mode (index == -1)
            val isNewItemMode = editorIndex == DEFAULT_INDEX_FOR_NEW_ITEM
            // Keeps only columns that are shown and neither disabled nor hidden for create. For
            // example, a column with show true and create.isHidden true is dropped. A null sort
            // order stays null.
            val filterAttributesOnCreate = editorColumnSortOrder?.filter {
                it.show
            }?.filter {
                !it.create.isDisabled && !it.create.isHidden
            }
            // Bottom sheet for editing/viewing child item
            ChildItemEditBottomSheet(
                bottomSheetState = bottomSheetState,
                editorIndex = editorIndex,
                editorVisible = editorVisible,
                updatedPersonaUiCapability = updatedPersonaUiCapability,
                childAttributeList = childAttributeList,
                editorColumnSortOrder = filterAttributesOnCreate,
                onAttributeEditorUiEvent = { },
                onValueChanged = { newValue: Map<String, AttributeUiState> ->
                    val invalidFieldExists = viewModel.validateAndUpdateAttributes(newValue)
                    if (!invalidFieldExists) {
                        // The save button is disabled only when validation finds no invalid field.
                        // Otherwise this callback does nothing and the sheet stays open.
                        onUiEvent.invoke(
                            AttributeEditorUiEvent.EnableSaveButtonEvent(false)
                        )
                        // processForSave works on a mutable copy, so childAttributeList itself is
                        // never mutated here. Only the emitted list carries the change.
                        val newList = childAttributeList.toMutableList()
                        // Sheet saves pass true for the explode flag. The add and filter paths
                        // pass false and the explode action passes true.
                        processForSave(
                            editorIndex,
                            true,
                            newList,
                            newValue
                        )
                        onValueChanged.invoke(
                            AttributeEditorUiEvent.ValueChangedEvent(
                                displayItem.attributeColumnName,
                                data = newList
                            )
                        )
                        // Close the editor sheet and reset the edited index
                        scope.launch {
                            // hide suspends until the sheet animation ends. editorVisible and
                            // editorIndex are reset only after that, inside the same coroutine.
                            bottomSheetState.hide()
                            editorVisible = false
                            editorIndex = -1
                        }
                    }
                },
                onActionButtonAdd = { event: AttributeEditorUiEvent ->

                    val newValue = (event as AttributeEditorUiEvent.ValueChangedEvent).data as Map<String, AttributeUiState>
                    val invalidFieldExists = viewModel.validateAndUpdateAttributes(newValue)
                    if (!invalidFieldExists) {
                        // The event is cast unchecked, so anything other than a ValueChangedEvent
                        // throws a ClassCastException here.
                        onUiEvent.invoke(
                            AttributeEditorUiEvent.EnableSaveButtonEvent(false)
                        )
                        val newList = childAttributeList.toMutableList()
                        // Unlike the sheet save, this path does not hide the sheet. It saves
                        // without exploding, reinitialises the view model for another new row, and
                        // later clears the focus flag.
                        val shouldExplodeOnCreate = false
                        processForSave(
                            editorIndex,
                            shouldExplodeOnCreate,
                            newList,
                            newValue
                        )
                        onValueChanged.invoke(
                            AttributeEditorUiEvent.ValueChangedEvent(
                                displayItem.attributeColumnName,
                                data = newList
                            )
                        )
                        // Reset state for new entry after successful add
                        initViewModel(
                            viewModel,
                            attributeUiState.domainItemTypeId,
                            attributeUiState.attributeList!!,
                            generateAttributesForNewItem(
                                DEFAULT_INDEX_FOR_NEW_ITEM, childAttributeList,
                                attributeUiState.attributeDefinitionId
                            )
                        )

                        // The focus flag is cleared on the main dispatcher only after the delay
                        // has passed.
                        scope.launch(Dispatchers.Main) {
                            delay(SnackbarDurations.FOCUS_CLEAR_DELAY_MS)
                            addAttachmentIconState = false
                        }
                    }
                },
                onActionExplodeOnCreate = { event: AttributeEditorUiEvent ->
                    val newValue =
                        (event as AttributeEditorUiEvent.ValueChangedEvent).data as Map<String, AttributeUiState>
                    val invalidFieldExists = viewModel.validateAndUpdateAttributes(newValue)
                    if (!invalidFieldExists) {
                        onUiEvent.invoke(
                            AttributeEditorUiEvent.EnableSaveButtonEvent(false)
                        )
                        val newList = childAttributeList.toMutableList()
                        // The same flow as add, except that processForSave receives true. The view
                        // model reset runs inside a launched coroutine rather than directly.
                        val shouldExplodeOnCreate = true
                        processForSave(
                            editorIndex,
                            shouldExplodeOnCreate,
                            newList,
                            newValue
                        )
                        onValueChanged.invoke(
                            AttributeEditorUiEvent.ValueChangedEvent(
                                displayItem.attributeColumnName,
                                data = newList
                            )
                        )

                        // Reinitialisation reads editorIndex and editorEditingEnabled when this
                        // coroutine runs, not when the callback fired.
                        scope.launch {
                            // Reset state for new entry after successful add
                            initViewModel(
                                viewModel,
                                attributeUiState.domainItemTypeId,
                                attributeUiState.attributeList!!,
                                generateAttributesForNewItem(
                                    DEFAULT_INDEX_FOR_NEW_ITEM, childAttributeList,
                                    attributeUiState.attributeDefinitionId
                                )
                            )

                            // The nested launch delays the focus reset independently of the outer
                            // coroutine's work.
                            scope.launch(Dispatchers.Main) {
                                delay(FOCUS_CLEAR_DELAY_MS)
                                addAttachmentIconState = false
                            }
                        }
                    }

                },
                onActionTypeViewJsonExplodeOnCreateEvent = { explodeSafe, explodeLinear ->
                    val newValue = if (isNewItemMode) {
                        // isNewItemMode was captured during the last composition. In new-item
                        // mode, fresh attributes are generated from the existing rows; otherwise
                        // the parent attributeList is passed, and !! throws if it is null.
                        generateAttributesForNewItem(
                            DEFAULT_INDEX_FOR_NEW_ITEM, childAttributeList,
                            attributeUiState.attributeDefinitionId
                        )
                    } else {
                        attributeUiState.attributeList!!
                    }
                    getExplodeOnCreate(
                        explodeSafe,
                        explodeLinear,
                        newValue,
                        attributeUiState.tabDefinitionId,
                        attributeUiState.personaUiCapability.isExplode
                    )
                },
                defaultFunction = { defaultFunc ->
                    if (isNewItemMode) {
                        // Generate attributes for new item, keeping existing values
                        generateAttributesForNewItem(
                            DEFAULT_INDEX_FOR_NEW_ITEM, childAttributeList,
                            attributeUiState.attributeDefinitionId
                        )
                    } else {
                        // Restore original attributes (existing row edit)
                        attributeUiState.attributeList
                    }
                },
                embeddedListViewModelActions = EmbeddedListViewModelActions.CHILD_ATTRIBUTE_LIST,
                actionButtonList = viewModel.descriptiveResult.collectAsState().value,
                relatedEntityIds = viewModel.relatedEntityIds.collectAsState().value,
                personaUiCapability = attributeUiState.personaUiCapability,
                columnHeaderNames = viewModel.anyDateAttr.collectAsState().value,
                editorEditingEnabled = editorEditingEnabled,
                updateTabSelectedFilterValue = { selectedAttribute ->
                    viewModel.updateTabSelectedFilterValue(
                        selectedAttribute,
                        attributeUiState.attributeDefinitionId!!,
                        childAttributeList,
                        attributeUiState.tabDefinitionId
                    )
                },
                updateEditorMenuShown = { shown ->
                    showMoreActionsSheet = shown
                },
                isEditorMenuShown = showMoreActionsSheet,
                permissionUpdated = null,
                isEmbededEntity = updatedPersonaUiCapability.entityType.isChildEntity,
                isCustomTemplate = true
            )
            // The snackbar appears only for EDIT_CREATE. Its add action sends a SubmitEvent
            // upward, and messages are handled by viewModel::handleMessage.
            if (updatedPersonaUiCapability.entityType == EntityType.EDIT_CREATE) {
                SnacksBarComposable(
                    uiState = emptyList(),
                    onChangeMessageLiveDataEvent = viewModel::handleMessage,
                    onActionButtonAdd = {
                        onUiEvent.invoke(
                            AttributeEditorUiEvent.SubmitEvent("")
                        )
                    },
                    onActionButtonDelete = {},
                    isEditOrCreate = true,
                    isEmbedded = true,
                    relatedEntityIds = viewModel.relatedEntityIds.collectAsState().value,
                    addMessage = "éndefined",
                    disabledButton = false,
                    pendingPostActionList = null
                )
            }
        }

    }
}
