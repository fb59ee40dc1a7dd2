/*
 * Renders one page of an item's details inside a parent column: an optional header, a location bar
 * and the field list, all taken from the caller's state. User actions leave only through the three
 * callbacks passed in, and the screen holds no state of its own.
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

// Single-page layout: a weighted column with the optional details header, the
// location status bar for the current tab, and the attributes page for that tab.
class DomainItemScreen {

    /**
     * Declared on ColumnScope so it can use weight, so it must be called from inside a Column's
     * content block.
     */
    @Composable
    fun ColumnScope.SinglePageComposable(
        header: DetailsHeader?,
        attributesUiState: AttributesUiState,
        actionsToExclude: Set<String>?,
        isOpenInWebEnabled: Boolean,
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        onQuickActionItemsClicked: (QuickActionItems) -> Unit
    ) {
        // weight(1f) gives this column the height left over after its unweighted siblings in the
        // parent column.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(bottom = 10.dp)
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // With a null header nothing is drawn here, and the column starts with the location
            // bar or the attributes page.
            header?.let {
                DetailsHeaderView(
                    header = it,
                    actionsToExclude = actionsToExclude,
                    isOpenInWebEnabled = isOpenInWebEnabled,
                    onQuickActionItemsClicked = onQuickActionItemsClicked
                )
            }

            // The current tab is the first page marked to be shown
            val currentTab = attributesUiState.customFieldPages?.find {
                // If customFieldPages is null or no page has show set, currentTab is null, and the
                // defaults below apply.
                it.show
            }

            // Comparing to true also covers a null tab, so the bar is drawn only for a found page
            // with a location field.
            if (currentTab?.hasLocationField == true) {
                LocationStatus(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(ModusTheme.colors.primaryContainer)
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                )
            }

            // Throws NullPointerException when domainItemAttributes is null, so callers must only
            // compose this once attributes are present.
            val domainItemAttributes = attributesUiState.domainItemAttributes!!
            val fields = currentTab?.fields ?: emptyList()
            val isPageScrollable = currentTab?.isPageScrollable ?: false
            // isSuccess and currentTabIndex are passed as fixed values, and the last argument is
            // the theme's onPrimary colour.
            AttributesPage(
                (domainItemAttributes),
                (fields),
                (isPageScrollable),
                isSuccess = false,
                attributesUiState.isWorkflowActionsAvailable(),
                onFieldValueChanged,
                onUiEvent,
                currentTabIndex = 0,
                ModusTheme.colors.onPrimary
            )
        }
    }
}
