/*
 * Draws a row of three floating buttons that move through the display groups held in a pager. The
 * previous and next buttons find the selected group's position in the attributes state and animate
 * the pager one page back or forward. Alongside each scroll they also raise a navigation-click
 * event. The third button opens the group list by calling the caller's onClick callback. The
 * caller supplies the coroutine scope, pager state and selection, and these are read at click
 * time.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
 * Holds no state of its own; every value DisplayGroupNavigationButton needs arrives through its
 * parameters.
 */
class DomainItemScreen {

    /**
     * Each arrow button is disabled when the selected group's id equals the id of the first or
     * last group in the list. The check uses safe calls, so a null list with a null selection
     * compares null to null and disables both arrows.
     */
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
            // Display Previous display group
            ModusFloatingActionIconButton(
                iconResource = SharedRes.images.chevron_left,
                modifier = kmpTestTag(
                    Modifier
                        .padding(end = 16.dp),
                    "DisplayGroupNavigation_FloatingActionButton_Left"
                ),
                style = FloatingActionButtonStyle.TERTIARY,
                enabled = attributesUiState.displayGroupList?.firstOrNull()?.id != selectedDisplayGroupItem?.id,
                onClick = remember(scope, attributesUiState, selectedDisplayGroupItem, pagerState, raiseEvent){
                    {
                        // The index is worked out inside the coroutine from the values captured by
                        // remember. Those values are refreshed whenever any remember key changes,
                        // so each click sees the current selection.
                        var selectedDisplayGroupIndex = 0
                        // Runs in the caller's scope on its own dispatcher, because
                        // animateScrollToPage suspends and drives the PagerState animation.
                        // Example: if the selected group is at index 2, the pager animates to page
                        // 1.
                        scope.launch {
                            selectedDisplayGroupIndex =
                                attributesUiState.displayGroupList?.indexOfFirst { it.id == selectedDisplayGroupItem?.id }
                                    ?: 0
                            pagerState.animateScrollToPage(
                                selectedDisplayGroupIndex - 1
                            )
                        }
                        // Launched as a separate coroutine on Dispatchers.IO, so the event is
                        // raised without waiting for the scroll animation. The two coroutines have
                        // no set order between them.
                        scope.launch(Dispatchers.IO) {
                            raiseEvent(
                                DomainItemEvents.DisplayGroupNavigationClick
                            )
                        }
                    }
                },
            )
            // Display Next display group
            ModusFloatingActionIconButton(
                iconResource = SharedRes.images.chevron_right,
                modifier = kmpTestTag(
                    Modifier
                        .padding(end = 16.dp),
                    "DisplayGroupNavigation_FloatingActionButton_Right"
                ),
                style = FloatingActionButtonStyle.TERTIARY,
                enabled = attributesUiState.displayGroupList?.lastOrNull()?.id != selectedDisplayGroupItem?.id,
                onClick = remember(scope, attributesUiState, selectedDisplayGroupItem, pagerState, raiseEvent) {
                    {
                        // Mirrors the previous button, except that the target page is the selected
                        // index plus one.
                        var selectedDisplayGroupIndex = 0
                        scope.launch {
                            selectedDisplayGroupIndex =
                                attributesUiState.displayGroupList?.indexOfFirst { it.id == selectedDisplayGroupItem?.id }
                                    ?: 0
                            // Example: if the selected group is at index 2 of five, the pager
                            // animates to page 3.
                            pagerState.animateScrollToPage(
                                selectedDisplayGroupIndex + 1
                            )
                        }
                        // As with the previous button, the same event is raised apart from the
                        // scroll, and nothing passes the direction along with it.
                        scope.launch(Dispatchers.IO) {
                            raiseEvent(
                                DomainItemEvents.DisplayGroupNavigationClick
                            )
                        }
                    }
                },
            )
            // Display display group list
            ModusFloatingActionIconButton(
                iconResource = SharedRes.images.ic_view_list,
                modifier = kmpTestTag(
                    Modifier
                        .padding(end = 16.dp),
                    "DisplayGroupNavigation_FloatingActionButton_ViewList"
                ),
                style = FloatingActionButtonStyle.TERTIARY,
                onClick = onClick
            )
        }
    }

}
