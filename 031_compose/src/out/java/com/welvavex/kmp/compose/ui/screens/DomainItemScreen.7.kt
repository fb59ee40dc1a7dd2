/*
 * Renders a row of three floating action buttons that move through display groups shown in a pager
 * and open a list view. The left and right buttons each start two independent coroutines on the
 * given scope. One moves the pager a single page from its current page when the selected group is
 * not at that edge. The other raises a selection event with a null group on the IO dispatcher. The
 * two coroutines are separate, so nothing here orders the scroll before or after the event. The
 * third button only forwards the caller's onClick.
 */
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

/**
 * Holds no state; the composable reads everything it needs from its parameters.
 */
class DomainItemScreen {

    // Navigation buttons for moving between display groups.
    @Composable
    fun DisplayGroupNavigationButton(
        modifier: Modifier = Modifier,
        onClick: () -> Unit,
        scope: CoroutineScope,
        pagerState: PagerState,
        attributesUiState: AttributesUiState,
        selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
        raiseEvent: (DomainItemEvents) -> Unit,
    ) {
        // Buttons are laid out left to right in declaration order, and each is padded 16 dp on its
        // end.
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Display Group (Left Button)
            ModusFloatingActionIconButton(
                modifier = Modifier.padding(end = 16.dp).kmpTestTag(tag = "DisplayGroupNavigation_FloatingActionButton_Left"),
                imageResource = SharedRes.images.chevron_left,
                fABStyle = FloatingActionButtonStyle.TERTIARY,
                onClick = {
                    var selectedDisplayGroupIndex: Int
                    scope.launch {
                        // Check if the selected display group is not the first tab/display group.
                        val isNotTheFirstTab = attributesUiState?.displayGroupList?.firstOrNull()?.id != selectedDisplayGroupItem?.id
                        // The edge check compares ids, but the index lookup below uses equality;
                        // with list [A, B, C] and B selected, B's id differs from A's, so the
                        // lookup runs.
                        if (isNotTheFirstTab) {
                            // Determine the index of the currently selected display group.
                            selectedDisplayGroupIndex =
                                selectedDisplayGroupItem?.let { attributesUiState?.displayGroupList?.indexOfFirst { it == selectedDisplayGroupItem } } ?: -1
                            // For B the index is 1, so the pager moves to currentPage - 1, which
                            // is relative to the pager rather than to the index; a null or missing
                            // selection gives -1 and nothing scrolls.
                            if (selectedDisplayGroupIndex > 0) {
                                // Decrement pagerState index only if it's not at the left handside edge already.
                                pagerState.scrollToPage(pagerState.currentPage - 1)
                            }
                        }
                    }

                    scope.launch(Dispatchers.IO) {
                        // The event always carries a null group, whichever page the pager reaches.
                        raiseEvent(
                            DomainItemEvents.OnDisplayGroupItemSelect(
                                selectedDisplayGroup = null,
                            )
                        )
                    }
                },
                isEnable = attributesUiState.displayGroupList?.firstOrNull()?.id != selectedDisplayGroupItem?.id,
            )

            // Display Group (Right Button)
            ModusFloatingActionIconButton(
                modifier = Modifier.padding(end = 16.dp).kmpTestTag(tag = "DisplayGroupNavigation_FloatingActionButton_Right"),
                imageResource = SharedRes.images.chevron_right,
                fABStyle = FloatingActionButtonStyle.TERTIARY,
                onClick = {
                    var selectedDisplayGroupIndex: Int
                    scope.launch {
                        // Mirrors the left button but checks against the last group's id; the
                        // isEnable flag below uses the same comparison, so the guard and the
                        // button state agree.
                        val isNotTheLastTab = attributesUiState?.displayGroupList?.lastOrNull()?.id != selectedDisplayGroupItem?.id
                        // With [A, B, C] and B selected, index 1 is below size - 1 = 2, so the
                        // pager moves to currentPage + 1; a selection not found in the list gives
                        // -1, which is also below 2, so the pager still scrolls.
                        if (isNotTheLastTab) {
                            // Determine the index of the currently selected display group.
                            selectedDisplayGroupIndex =
                                selectedDisplayGroupItem?.let { attributesUiState?.displayGroupList?.indexOfFirst { it == selectedDisplayGroupItem } } ?: -1

                            // Define maximum scrollable index based on the last picker group.
                            if (selectedDisplayGroupIndex < (attributesUiState?.displayGroupList?.size?.minus(1) ?: -1)) {
                                // Increment pagerState index only if it's not at the right hand side edge already.
                                pagerState.scrollToPage(pagerState.currentPage + 1)
                            }
                        }
                    }

                    scope.launch(Dispatchers.IO) {
                        // raiseEvent is called from the IO dispatcher rather than from the thread
                        // that runs the composition.
                        raiseEvent(
                            DomainItemEvents.OnDisplayGroupItemSelect(
                                selectedDisplayGroup = null,
                            )
                        )
                    }
                },
                isEnable = attributesUiState.displayGroupList?.lastOrNull()?.id != selectedDisplayGroupItem?.id,
            )

            // Display View List
            ModusFloatingActionIconButton(
                modifier = Modifier.padding(end = 16.dp).kmpTestTag(tag = "DisplayGroupNavigation_FloatingActionButton_ViewList"),
                imageResource = SharedRes.images.ic_view_list,
                fABStyle = FloatingActionButtonStyle.TERTIARY,
                onClick = onClick,
            )
        }
    }
}
