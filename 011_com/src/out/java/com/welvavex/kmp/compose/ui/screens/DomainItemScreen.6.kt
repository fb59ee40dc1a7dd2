/*
 * Renders one domain item's details as a single screen page with a header, an optional location
 * banner and an attribute editor. The class keeps a bridge and a back callback as private state.
 * Its page composable receives all data and callbacks as parameters. It picks the first visible
 * custom field page and passes edits, UI events and quick-action clicks straight to the given
 * callbacks.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.LocationStatus
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeaderView

class DomainItemScreen(
    private val domainItemDiBridge: DomainItemDiBridge,
    private val onBackEvent: () -> Unit,
) : Screen {

    // Lays out the details header, the location status (only when the first shown page has a
    // location field) and the attributes editor of that page.
    @Composable
    fun ColumnScope.SinglePageComposable(
        header: DetailsHeader?,
        attributesUiState: AttributesUiState,
        actionsToExclude: Set<String>?,
        isOpenInWebEnabled: Boolean,
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        onQuickActionItemsClicked: (QuickActionItems) -> Unit,
    ) {
        // weight(1f) lets this column take the parent Column's leftover height, which is why the
        // function is a ColumnScope extension. Padding comes before background, so the bottom 10dp
        // is left unpainted.
        Column(
            modifier = Modifier
                .weight(weight = 1f)
                .padding(bottom = 10.dp)
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A null header only drops the header view; the location status and attributes still
            // render.
            header?.let {
                DetailsHeaderView(
                    it, excludeFromBottomBar = actionsToExclude,
                    isOpenInWebEnabled = isOpenInWebEnabled,
                    onQuickActionItemsClicked = onQuickActionItemsClicked,
                )
            }
            // A page counts as shown only when show is exactly true, so pages with false or null
            // are skipped. With no pages, or none shown, currentTab is null: fields is empty,
            // there is no location banner, and the page is not scrollable.
            val currentTab = attributesUiState.customFieldPages?.firstOrNull { it.show == true }
            val fields = currentTab?.fields ?: emptyList()
            if (currentTab?.hasLocationField == true) {
                LocationStatus(
                    modifier = Modifier.fillMaxWidth()
                        .background(ModusTheme.colors.primaryContainer)
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                )
            }
            // domainItemAttributes must be non-null before this composes, because the !! throws a
            // NullPointerException otherwise.
            AttributesPage(
                attributes = attributesUiState.domainItemAttributes!!,
                fields = fields,
                isScrollableContainer = currentTab?.isPageScrollable() ?: false,
                isWorkflowActionsAvailable = attributesUiState.isWorkflowActionsAvailable(),
                onValueChanged = onFieldValueChanged,
                onUiEvent = onUiEvent,
                backgroundColor = ModusTheme.colors.onPrimary,
            )
        }
    }
}
