/*
 * Lays out the domain item screen inside a box whose size is known: a scrollable details column,
 * an attribute editor layered above it, and a slide-in panel pinned to the bottom-right corner.
 * The constructor arguments are passed straight down to these three children. User actions flow
 * back up as DomainItemEvents through raiseEvent. The same showAttributesEditorView flag drives
 * both the editor's initial visibility and the slide panel, so the two move together. MutableState
 * fields are read and written by the children, which lets the screen share them with whoever
 * created this object.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.WeatherInformationState
import com.welvavex.kmp.compose.ui.content.module.ui.Scrollable

import kotlinx.coroutines.CoroutineScope

/**
 * Holds only constructor values fixed for this instance and keeps no state of its own. A caller
 * with changed inputs must build a new instance for the children to see them.
 */
@Suppress("LongParameterList", "CyclomaticComplexMethod")
/**
 * Primary content for screen, added into the BoxWithConstraints,
 * allows domain item content to show/hide over domain item attributes within a slide animation
 */
internal class DomainItemScreenBoxContent(
    private val showAttributesEditorView: Boolean,
    private val autoScrollToPageWithValidationError: Boolean,
    private val pagerState: PagerState,
    private val attributesUiState: AttributesUiState,
    private val raiseEvent: (DomainItemEvents) -> Unit,
    private val selectedDisplayGroupItem: DisplayGroupsDisplayItem,
    private val onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val scope: CoroutineScope,
    private val header: DetailsHeader,
    private val viewModel: DomainItemViewModel,
    private val onQuickActionItemsClicked: MutableState<(QuickActionItems) -> Unit>,
    private val isOpenInWebEnabled: MutableState<Boolean>,
    private val focusRequester: FocusRequester,
    private val showWeatherSheet: MutableState<Boolean>,
    private val weatherSheetState: SheetState,
    private val showDisplayGroupSheet: MutableState<Boolean>,
    private val displayGroupSheetState: SheetState,
    private val shouldShowWeatherWidget: MutableState<Boolean>,
    private val weatherInformationState: State<WeatherInformationState>,
) {

    /**
     * Declared as an extension on BoxWithConstraintsScope, so it can only run inside a
     * BoxWithConstraints. That scope supplies maxHeight, maxWidth and align, which size and place
     * the editor and the slide panel.
     */
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        // The first child of the box is drawn first, so the editor and slide panel added later in
        // the box are drawn over it.
        Column {
            // Remembered so the scroll offset survives recomposition instead of resetting to the
            // top.
            val scrollState = rememberScrollState()

            // weight(1F) gives the scroll area all of the column's height that other children
            // leave free, so its content scrolls instead of overflowing the box.
            Scrollable(
                modifier = Modifier.weight(1F),
                scrollState = scrollState,
            ) {
                // Receives the quick-action and open-in-web MutableStates, not plain values, so
                // the scroll content can replace the click handler and flag that the screen
                // shares.
                DomainItemScreenScrollContent(
                    header = header,
                    viewModel = viewModel,
                    onQuickActionItemsClicked = onQuickActionItemsClicked,
                    attributesUiState = attributesUiState,
                    scope = scope,
                    raiseEvent = raiseEvent,
                    pagerState = pagerState,
                    onFieldValueChanged = onFieldValueChanged,
                    onUiEvent = onUiEvent,
                    isOpenInWebEnabled = isOpenInWebEnabled,
                )
            }
        }

        // Keyed on raiseEvent, so the same lambda instance is reused until raiseEvent changes.
        // This avoids handing AttributeEditorView a new callback on every recomposition.
        val onUpdateDisplayGroup: (item: DisplayGroupsDisplayItem) -> Unit =
            remember(raiseEvent) {
                {
                    // Update the selected display group item
                    raiseEvent(DomainItemEvents.OnUpdateDisplayGroupEvent(it))
                }
            }
        // Also keyed only on raiseEvent, so focusRequester is captured when the lambda is first
        // created for that raiseEvent.
        val onShowEditorAndSave: () -> Unit = remember(raiseEvent) {
            {
                focusRequester.requestFocus()
                // The hide event is raised before the save event, so the handler receives them in
                // that order.
                raiseEvent(DomainItemEvents.OnShowAttributesEditorViewEvent(false))
                raiseEvent(DomainItemEvents.OnSaveAsLocalDraftEvent)
            }
        }

        // Given the box's full maxHeight as its available height so it can size its slide over the
        // scroll content.
        AttributeEditorView(
            // animated visibility state
            showAttributeEditorByDefault = showAttributesEditorView,
            autoScrollToPageWithValidationError = autoScrollToPageWithValidationError,
            // available box height
            contentBoxHeight = maxHeight,
            pagerState = pagerState,
            attributesUiState = attributesUiState,
            onUpdateDisplayGroup = onUpdateDisplayGroup,
            displayGroup = selectedDisplayGroupItem,
            onFieldValueChanged = onFieldValueChanged,
            onUiEvent = onUiEvent,
            scope = scope,
            onShowEditorAndSave = onShowEditorAndSave,
        )

        // Slides weather window when enable / disable editor slide
        Column(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(bottom = 80.dp),
        ) {
            // maxWidth.value is the width in dp as a Float, and toInt truncates it; for example,
            // 411.7 dp becomes 411.
            HorizontalSlideAnimatedVisibility(
                visible = showAttributesEditorView,
                // available box width in dp
                contentWidth = maxWidth.value.toInt(),
                targetView = {
                    DomainItemScreenSlideContent(
                        viewModel = viewModel,
                        scope = scope,
                        showWeatherSheet = showWeatherSheet,
                        weatherSheetState = weatherSheetState,
                        showDisplayGroupSheet = showDisplayGroupSheet,
                        displayGroupSheetState = displayGroupSheetState,
                        pagerState = pagerState,
                        attributesUiState = attributesUiState,
                        selectedDisplayGroupItem = selectedDisplayGroupItem,
                        raiseEvent = raiseEvent,
                        shouldShowWeatherWidget = shouldShowWeatherWidget,
                        weatherInformationState = weatherInformationState,
                    )
                },
            )
        }
    }
}
