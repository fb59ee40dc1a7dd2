/*
 * Builds the top of a domain item detail screen and turns display group taps into view model
 * events. contentItemLayout stacks an optional header, a horizontal display group list and the
 * fields outside any display group in one full-size column. Selecting a group raises an update
 * event on an IO coroutine and a selection event at once, then scrolls the pager to that group.
 * The header reads its quick action handler from a MutableState each time it composes.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeaderView
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.getExcludedActions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object DomainItemScreen {

  /**
   * The event carries a callback that passes its argument to createRelatedActivityQuickAction with
   * the same onUiEvent, so the follow-up goes back through the same event sink.
   */
  private fun onCreateRelatedActivityEvent(
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    projectTitle: String,
  ) {
    onUiEvent(
      AttributeEditorUiEvent.OnCreateRelatedActivityEvent(projectTitle) {
        createRelatedActivityQuickAction(onUiEvent, it)
      }
    )
  }

  private fun onUpdateDisplayGroup(
    raiseEvent: (DomainItemEvents) -> Unit,
    displayGroup: DisplayGroupsDisplayItem
  ) {
    raiseEvent(DomainItemEvents.OnUpdateDisplayGroupEvent(displayGroup))
  }

  private fun onDisplayGroupSelected(
    scope: CoroutineScope,
    raiseEvent: (DomainItemEvents) -> Unit,
    pagerState: PagerState,
    attributesUiState: AttributesUiState,
    displayGroup: DisplayGroupsDisplayItem
  ) {
    // The update event is raised on Dispatchers.IO, so raiseEvent must accept calls off the main
    // thread. It has no fixed order against the selection event below.
    scope.launch(Dispatchers.IO) {
      onUpdateDisplayGroup(raiseEvent, displayGroup)
    }
    raiseEvent(DomainItemEvents.OnDisplayGroupSelectedEvent(displayGroup))
    // The scroll uses the rangeList captured with this callback, looked up by the chosen group's
    // displayGroupId.
    scope.launch {
      scrollToPage(
        pagerState,
        attributesUiState.rangeList,
        displayGroup.displayDesc.displayGroupId
      )
    }

  }

  /**
   * The selection lambda is remembered with scope, raiseEvent, pagerState and attributesUiState as
   * keys, so it is rebuilt only when one of them changes.
   */
  @Composable
  private fun contentItemLayout(
    header: DetailsHeader?,
    viewModel: DomainItemViewModel,
    onQuickActionItemsClicked: MutableState<(QuickActionItems) -> Unit>,
    attributesUiState: AttributesUiState,
    scope: CoroutineScope,
    raiseEvent: (DomainItemEvents) -> Unit,
    pagerState: PagerState,
    onFieldValueChanged: (Any?) -> Unit,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    isOpenInWebEnabled: MutableState<Boolean>
  ) {
    Column(
      modifier = Modifier.fillMaxSize(),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      // With no header, the display group list is the first item in the column.
      header?.let {
        // excludedItems stays null until the view model has domainItemData.
        DetailsHeaderView(
          details = it,
          excludedItems = viewModel.domainItemData?.let { data ->
            getExcludedActions(data)
          },
          showAssociatedModels = viewModel.isAssociatedModelsAvailable(),
          openAsWebPage = readOpenInWebEnabled(isOpenInWebEnabled),
          onActionClicked = onQuickActionItemsClicked.value
        )
      }

      // Show DisplayGroup list (horizontal panel)
      DisplayGroupList(
        displayGroupList = attributesUiState.displayGroupList,
        onDisplayGroupSelected = remember(
          scope,
          raiseEvent,
          pagerState,
          attributesUiState
        ) {
          { displayGroup -> onDisplayGroupSelected(scope, raiseEvent, pagerState, attributesUiState, displayGroup) }
        })

      // Show non-display group fields
      ShowNonDisplayGroupFields(
        attributesUiState.displayGroupList,
        attributesUiState,
        onFieldValueChanged,
        onUiEvent
      )
    }
  }

}
