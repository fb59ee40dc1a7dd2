package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.Scrollable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class GISFeatureItemScreen {
    @Composable
    private fun contentLambda104Lambda103Lambda81Lambda68(
        viewModel: GISFeatureItemViewModel,
        raiseEvent: (IdentifyFeatureUIEvents) -> Unit,
        scope: CoroutineScope,
        pagerState: PagerState,
        attachmentsUiStateDelegate: State<List<AttachmentsListUIState>?>,
        quickActionDelegate: MutableState<List<FeatureQuickActionItem.EditMode>?>,
        onQuickActionItemsClicked: MutableState<((FeatureQuickActionItem) -> Unit)?>,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        readOnlyUIStateDelegate: State<List<AttributeReadOnlyUIState>?>,
        thisBoxWithConstraints: BoxWithConstraintsScope,
    ) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            modifier =  Modifier
        ) {
            // Starts at offset 0 and is remembered, so the scroll position survives recomposition.
            val state = rememberScrollState(0)
            Scrollable(
                modifier = Modifier.weight(1f),
                scrollState = state,
            ) {
                contentLambda104Lambda103Lambda81Lambda68Lambda67Lambda66(
                    viewModel,
                    raiseEvent,
                    scope,
                    pagerState,
                    attachmentsUiStateDelegate,
                    quickActionDelegate,
                    onQuickActionItemsClicked,
                    onUiEvent,
                    readOnlyUIStateDelegate,
                )
            }
        }
    }

    @Composable
    private fun contentLambda104Lambda103Lambda81Lambda74(
        viewModel: GISFeatureItemViewModel,
        onNavigate: CloseAndNavigateFromFullScreen,
        onNavigateForResult: NavigateForResultFromFullScreen,
        featureAttributeUiStateDelegate: State<AttributesUiState?>,
        selectedDisplayGroupDelegate: State<DisplayGroupsDisplayItem?>,
        thisBoxWithConstraints: BoxWithConstraintsScope,
    ) {
        // The box's maximum height is passed on as the screen height.
        val maxScreenHeight = thisBoxWithConstraints.maxHeight
        val featureAttributeUiState = featureAttributeUiStateDelegate.value
        val title = viewModel.selectedDisplayGroupItemInEditMode.value?.title
        // Without a titled group selected in edit mode, the first display group is shown
        val selectedDisplayGroup =
            if (title.isNullOrEmpty()
            ) {
                // Null when there is no attribute state or no group list; an empty list makes
                // get(0) throw, so this assumes at least one display group.
                featureAttributeUiState?.displayGroupList?.get(0)
            } else {
                selectedDisplayGroupDelegate.value
            }
        val onUiEvent: (uiEvent: AttributeEditorUiEvent) -> Unit =
            remember(viewModel, onNavigate, onNavigateForResult) {
                { uiEvent: AttributeEditorUiEvent ->
                    viewModel.onUiEvent(
                        uiEvent = uiEvent,
                        onNavigate = onNavigate,
                        onNavigateForResult = onNavigateForResult,
                        updatedFields = FeatureEditScreen.updatedFields,
                    )
                }
            }

        // Keyed only on the view model; only display group changes are acted on, and every other
        // domain item event is ignored.
        val onDomainItemEvent = remember(viewModel) {
            { domainItemEvent: DomainItemEvents ->
                when (domainItemEvent) {
                    is DomainItemEvents.OnUpdateDisplayGroupEvent -> {
                        viewModel.updateSelectedDisplayGroupInEditMode(domainItemEvent.selectedDisplayGroup)
                    }
                    else -> {}
                }
            }
        }

        FeatureEditScreen.FeatureEditScreenComposable(
            screenHeight = maxScreenHeight,
            attributeUiState = featureAttributeUiState,
            selectedDisplayGroup = selectedDisplayGroup,
            onUiEvent = onUiEvent,
            onDomainItemEvent = onDomainItemEvent
        )
    }


    private fun contentLambda104Lambda103Lambda85Lambda84(
        onClose: () -> Unit,
        scope: CoroutineScope,
        viewModel: GISFeatureItemViewModel,
        it: ActivityTypeDisplayItem,
    ) {
        // The close callback runs synchronously and first, and the activity type selection then
        // runs later in the given scope.
        onClose()
        scope.launch {
            viewModel.onActivityTypeSelected(it)
        }
    }


    private fun contentLambda104Lambda103Lambda88Lambda87(
        viewModel: GISFeatureItemViewModel,
        event: String,
    ) {
        val identifyEvent =
            IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent(
                classificationId = event,
                relationshipCol =
                viewModel.identifyFeaturesHelper.createDomainItemHelper.getRelatedActivityAttributeColumnName(
                    event,
                ),
            )
        viewModel.identifyFeaturesHelper.onIdentifyFeaturesEvent(identifyEvent)
    }
}
