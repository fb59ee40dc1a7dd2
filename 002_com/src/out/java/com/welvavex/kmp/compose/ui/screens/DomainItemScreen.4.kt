package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.module.ui.IdentifyFeaturesBottomSheet
import com.welvavex.shared.resources.SharedRes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator

// Composables that show the display group selection sheet, the non-tab
// display group fields, the attribute fields list and the hierarchy bottom
// sheet.
@OptIn(ExperimentalMaterial3Api::class)
object DomainItemScreen {
    @Composable
    fun DisplayGroupSelection(
        scope: CoroutineScope,
        attributesUiState: AttributesUiState,
        displayGroupSheetState: SheetState,
        pagerState: PagerState,
        updateDisplayGroupSheet: (Boolean) -> Unit,
        onRaiseEvent: (DomainItemEvents) -> Unit,
    ) {

        DisplayGroupSheet(
            displayGroupSheetState = displayGroupSheetState,
            attributesUiState = attributesUiState,
            onUpdateImmediatelySelectedIndexClicked = remember(
                scope,
                onRaiseEvent,
                pagerState,
                attributesUiState,
                updateDisplayGroupSheet,
            ) {
                { item ->
                    scope.launch {
                        // Launched in scope, so the click returns at once and the work is
                        // cancelled along with that scope.
                        selectDisplayGroup(
                            onRaiseEvent = onRaiseEvent,
                            pagerState = pagerState,
                            attributesUiState = attributesUiState,
                            updateDisplayGroupSheet = updateDisplayGroupSheet,
                            item = item,
                        )
                    }
                }
            },
            updateDisplayGroupSheet = remember(scope, updateDisplayGroupSheet) {
                {
                    scope.launch {
                        displayGroupSelectionCoroutine(updateDisplayGroupSheet)
                    }
                }
            },
        )
    }

    @Composable
    internal fun ShowNonDisplayGroupFields(
        displayGroupList: List<DisplayGroupsDisplayItem>,
        attributesUiState: AttributesUiState,
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
    ) {
        // Only non-tab groups are shown here, but the index comes from the full list. This assumes
        // the shown pages in customFieldPages line up one-to-one with displayGroupList. With
        // [tabA, tabB, groupC], groupC takes index 2, the third shown page. indexOf returns the
        // first equal entry, so duplicate groups all map to the same page.
        displayGroupList.filter { !it.displayAsTab }.takeIf { it.isNotEmpty() }
            ?.forEach { displayGroup ->
                val index = displayGroupList.indexOf(displayGroup)
                val fields = attributesUiState.customFieldPages
                    ?.filter {
                        it.show
                    }
                    ?.get(index)

                AttributeFields(
                    fields?.fields,
                    attributesUiState,
                    onFieldValueChanged,
                    onUiEvent,
                )
            }
    }

    @Composable
    private fun AttributeFields(
        fields: List<String>?,
        attributesUiState: AttributesUiState,
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
    ) {
        // A null field list, an unknown field name or a hidden attribute draws nothing.
        // key(columnName) keeps each Attribute's composition state tied to its column if the order
        // changes.
        fields?.forEach { fieldName ->
            attributesUiState.domainItemAttributes?.get(fieldName)?.takeIf { it.visible }
                ?.let { customField ->
                    key(customField.columnName) {
                        Attribute(
                            customField,
                            onFieldValueChanged = onFieldValueChanged,
                            onUiEvent = onUiEvent,
                            cellColor = ModusTheme.colors.surface_0,
                        )
                    }
                }
        }
    }

    @Composable
    fun showHierarchyBottomSheet(
        showActionButtons: Boolean = true,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        peekHeight: MutableState<Dp>,
        onNavigate: (route: String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        bottomSheetNavigator: Navigator,
        closeSheet: () -> Unit,
    ) {
        // Passed on as State rather than a plain value, so the sheet recomposes when
        // selectedFeatures emits.
        val selectedItem = identifyFeaturesHelper.selectedFeatures.collectAsState()
        val navTitleList = identifyFeaturesHelper.drillDownNavTitles
        // The flow type, full-screen mode and header are fixed here; callers can only choose
        // whether the action buttons show.
        IdentifyFeaturesBottomSheet.Content(
            bottomSheetScaffoldState = bottomSheetScaffoldState,
            peekHeight = peekHeight,
            content = {},
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            onDismissRequest = closeSheet,
            identifyFeaturesHelper = identifyFeaturesHelper,
            onSaveSelectedFeatures = selectedItem,
            drillDownNavTitles = navTitleList,
            flowType = IdentifyFeaturesBottomSheet.FlowType.CREATE_RELATED_ACTIVITY,
            bottomSheetNavigator = bottomSheetNavigator,
            isFullScreen = true,
            headerText = SharedRes.strings.hierarchy_with_count_on_right,
            showActionButtons = showActionButtons,
        )
    }
}
