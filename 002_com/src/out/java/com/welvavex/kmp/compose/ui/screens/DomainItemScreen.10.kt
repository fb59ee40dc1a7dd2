package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeaderView

/**
 * The ColumnScope receiver is what allows weight(1f) to fill the parent's remaining height.
 */
@Composable
internal fun ColumnScope.SinglePageComposable(
    header: DetailsHeader?,
    attributesUiState: AttributesUiState,
    actionsToExclude: Set<String>?,
    isOpenInWebEnabled: Boolean,
    onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onQuickActionItemsClicked: (QuickActionItems) -> Unit
) {
    // Padding comes before background, so the bottom 10dp is left unpainted.
    Column(
        modifier = Modifier
            .weight(1f)
            .padding(bottom = 10.dp)
            .background(
                color = Color.White,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Common Header
        header?.let { detailsHeader ->
            DetailsHeaderView(
                header = detailsHeader,
                actionsToExclude = actionsToExclude,
                isOpenInWebEnabled = isOpenInWebEnabled,
                onAction = onQuickActionItemsClicked
            )
        }

        // Only the first page with show set is rendered. This is null when customFieldPages is
        // null or no page is shown.
        val currentTab = attributesUiState.customFieldPages?.let {
            it.firstOrNull { page -> page.show }
        }

        // Throws if domainItemAttributes is null, so callers must fill it before this runs. With
        // no shown tab, fields are empty and saving stays off, because saveEnabled follows the
        // tab's isPageScrollable.
        AttributesPage(
            domainItemAttributes = attributesUiState.domainItemAttributes!!,
            attributes = currentTab?.fields ?: emptyList(),
            saveEnabled = currentTab?.isPageScrollable == true,
            isExtendedWorkflowActionsAvailable = attributesUiState.isWorkflowActionsAvailable,
            onFieldValueChanged = onFieldValueChanged,
            onUiEvent = onUiEvent,
            backgroundColor = ModusTheme.colors.onPrimary
        )

    }
}
