package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.shared.resources.SharedRes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DomainItemScreen {

    // Navigation row of the domain item screen: a pair of floating icon
    // buttons that step through the display groups, and a third button that
    // opens the group list.
    @Composable
    fun DisplayGroupNavigationButton(
        modifier: Modifier = Modifier,
        onClick: () -> Unit,
        scope: CoroutineScope,
        pagerState: PagerState,
        attributesUiState: AttributesUiState,
        selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
        raiseEvent: (DomainItemEvents) -> Unit
    ) {
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The navigation buttons compare by id, not by position, so two groups sharing an id
            // would disable a button early.
            val firstDisplayGroup =
                attributesUiState.displayGroupList?.firstOrNull()?.id
            // Despite its name, this is true when the selected group is not the first one, so the
            // left button is disabled only on the first group. If there is no selection, or the
            // list is null or empty while nothing is selected, both ids are null and the button is
            // disabled.
            val isFirstDisplayGroup =
                firstDisplayGroup != selectedDisplayGroupItem?.id
            ModusFloatingActionIconButton(
                modifier = Modifier.padding(end = 16.dp)
                    .kmpTestTag("DisplayGroupNavigation_FloatingActionButton_Left"),
                buttonStyle = FloatingActionButtonStyle.TERTIARY,
                imageResource = SharedRes.images.chevron_left,
                isEnabled = isFirstDisplayGroup,
                onClick = {
                    var selectedDisplayGroupIndex = 0
                    scope.launch {
                        navigateToPreviousDisplayGroup(
                            selectedDisplayGroupIndex,
                            attributesUiState,
                            selectedDisplayGroupItem,
                            pagerState
                        )
                    }
                    scope.launch(Dispatchers.IO) {
                        // This runs on Dispatchers.IO, separately from the navigation launch
                        // above. The two coroutines have no set order, so the event may be raised
                        // before or after the pager has moved.
                        raiseDisplayGroupEvent(
                            raiseEvent)
                    }
                }
            )
            val lastDisplayGroup =
                attributesUiState.displayGroupList?.lastOrNull()?.id
            // Same rule for the right button: it is disabled when the selected group's id matches
            // the last group's id, including when both are null.
            val isLastDisplayGroup = lastDisplayGroup != selectedDisplayGroupItem?.id
            ModusFloatingActionIconButton(
                modifier = Modifier.padding(end = 16.dp)
                    .kmpTestTag("DisplayGroupNavigation_FloatingActionButton_Right"),
                buttonStyle = FloatingActionButtonStyle.TERTIARY,
                imageResource = SharedRes.images.chevron_right,
                isEnabled = isLastDisplayGroup,
                onClick = {
                    var selectedDisplayGroupIndex = 0
                    scope.launch {
                        navigateToNextDisplayGroup(
                            selectedDisplayGroupIndex,
                            attributesUiState,
                            selectedDisplayGroupItem,
                            pagerState
                        )
                    }
                    scope.launch(Dispatchers.IO) {
                        raiseDisplayGroupEvent(
                            raiseEvent)
                    }
                }
            )
            // This button has no isEnabled argument and only forwards to onClick.
            ModusFloatingActionIconButton(
                modifier = Modifier.padding(end = 16.dp)
                    .kmpTestTag("DisplayGroupNavigation_FloatingActionButton_ViewList"),
                buttonStyle = FloatingActionButtonStyle.TERTIARY,
                imageResource = SharedRes.images.ic_view_list,
                onClick = onClick
            )
        }
    }
}
