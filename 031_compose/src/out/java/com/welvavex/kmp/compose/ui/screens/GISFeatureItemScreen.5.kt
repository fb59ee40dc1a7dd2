/*
 * Renders the attribute editor for a GIS feature, sized to the height of its enclosing box, and
 * lays a progress dialog over it while loading. Editor and domain-item events are passed to shared
 * handlers that act on GISFeatureItemViewModel. Two helpers send activity-type selection and
 * related-activity creation to the view model. Most of the remaining members are small lambdas
 * that read or assign the current value of a Compose State or MutableState.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemSheetContent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object GISFeatureItemScreen {

    /**
     * Reads both State arguments by delegation, so this composable recomposes whenever either
     * value changes. The event lambdas are wrapped in remember, keyed on the view model and
     * navigation callbacks, so the same instance is passed until one of those keys changes.
     */
    @Composable
    private fun BoxWithConstraintsScope.FeatureEditContent(
        currentSelectedDisplayGroup: DisplayGroupsDisplayItem?,
        viewModel: GISFeatureItemViewModel,
        onNavigate: (UIRoute) -> Unit,
        onNavigateForResult: (Boolean, UIRoute) -> Unit,
        featureAttributeUiState: State<AttributesUiState>,
        showProgress: State<Boolean>
    ) {
        // The maxHeight given by the enclosing BoxWithConstraints is copied so the editor can size
        // itself to the space it was measured with.
        val maxHeight = maxHeight
        // Collect AttributesUiState for FeatureLayout editor
        val attributesUiState by featureAttributeUiState
        // isFeatureEdit is left at its default value
        FeatureEditScreen.FeatureEditScreenComposable(
            maxScreenHeight = maxHeight,
            attributesUiState = attributesUiState,
            currentSelectedDisplayGroup = currentSelectedDisplayGroup,
            onUIEvent = remember(viewModel, onNavigate, onNavigateForResult) {
                { event: AttributeEditorUiEvent ->
                    handleAttributeEditorEvent(
                        viewModel,
                        onNavigate,
                        onNavigateForResult,
                        event
                    )
                }
            },
            onDismiss = {},
            onDomainItemEvent = remember(viewModel) {
                { event: DomainItemEvents ->
                    handleDomainItemEvent(viewModel, event)
                }
            }
        )
        
        // Show progress dialog when loading
        val isLoading by showProgress
        // The dialog is composed only while showProgress holds true; when it turns false the
        // dialog leaves the composition on the next recomposition.
        if (isLoading) {
            // The message is read from the view model on each recomposition while loading, so a
            // changed message shows the next time this block runs.
            val progressMessage = viewModel.progressMessage
            ShowProgressDialog(
                progressMessage = progressMessage,
                onCancelClick = remember(viewModel) {
                    { viewModel.hideProgressView() }
                }
            )
        }
    }

    /**
     * Runs synchronously and returns at once, without waiting for the selection work.
     */
    private fun handleActivityTypeSelected(
        onClose: () -> Unit,
        scope: CoroutineScope,
        viewModel: GISFeatureItemViewModel,
        activityType: ActivityTypeDisplayItem
    ) {
        // onClose runs before the coroutine is launched, so the caller's close step completes
        // before any suspending work in activityTypeSelectionCoroutine begins.
        onClose()
        // The Job from launch is not kept, so this helper neither waits for nor cancels the work;
        // it ends only if scope is cancelled.
        scope.launch {
            activityTypeSelectionCoroutine(viewModel, activityType)
        }
    }

    private fun handleRelatedActivityClassification(
        viewModel: GISFeatureItemViewModel,
        classificationId: String
    ) {
        // The column name is looked up from the same classificationId, so the event carries the id
        // together with the attribute column that createDomainItemHelper maps to it.
        viewModel.identifyFeaturesHelper.onIdentifyFeaturesEvent(
            IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent(
                classificationId,
                viewModel.identifyFeaturesHelper.createDomainItemHelper.getRelatedActivityAttributeColumnName(classificationId)
            )
        )
    }

    /**
     * Each reader returns State.value. Called during composition, it records the read the same way
     * a direct .value read does.
     */
    private val readDomainItemSheetContent: (State<DomainItemSheetContent>) -> DomainItemSheetContent = { it.value }

    private val readDocumentsState: (State<DocumentsState>) -> DocumentsState = { it.value }

    /**
     * A function instead of a lambda value, but it reads State.value like the lambdas around it.
     */
    internal fun readAttachmentsUiState(state: State<AttributesUiState>) = state.value

    private val readFeatureAttributeUiState: (State<AttributesUiState>) -> AttributesUiState = {
        it.value
    }

    private val readShowAttachmentsSheet: (MutableState<Boolean>) -> Boolean = { it.value }
    /**
     * Assigning state.value schedules recomposition of every composable that read this state.
     */
    private val writeShowAttachmentsSheet: (MutableState<Boolean>, Boolean) -> Unit = { state, value ->
        state.value = value
    }
    internal val readAttachmentTarget: (MutableState<DocumentActionTarget>) -> DocumentActionTarget = {
        it.value
    }
    /**
     * Stores the given target as the state's value.
     */
    private val writeAttachmentTarget: (MutableState<DocumentActionTarget>, DocumentActionTarget) -> Unit = { state, target ->
        state.value = target
    }

    private val readShowProgress: (State<Boolean>) -> Boolean = { it.value }
    private val readReadOnlyView: (State<Boolean>) -> Boolean = { it.value }
    private val readSelectedDisplayGroupItem: (State<DisplayGroupsDisplayItem>) -> DisplayGroupsDisplayItem = { it.value }
    private val readSelectedDisplayGroupItemInEditMode: (State<DisplayGroupsDisplayItem>) -> DisplayGroupsDisplayItem = { it.value }
    /**
     * Null stays null; the reader does not supply a default state.
     */
    private val readReadOnlyUiState: (State<AttributesUiState?>) -> AttributesUiState? = { it.value }
    private val readShowAttributesEditorView: (State<Boolean>) -> Boolean = { it.value }
    internal val readUiEvents: (State<IdentifyFeatureUIEvents>) -> IdentifyFeatureUIEvents = {
        it.value
    }

    private val readShowCreatableClassificationsSheet: (MutableState<Boolean>) -> Boolean = {
        it.value
    }

    /**
     * Sets the sheet-visibility flag that readShowCreatableClassificationsSheet returns.
     */
    internal val writeShowCreatableClassificationsSheet: (MutableState<Boolean>, Boolean) -> Unit = { state, value ->
        state.value = value
    }

    private val readShowCreateRelatedActivityClassificationsSheet: (MutableState<Boolean>) -> Boolean = {
        it.value
    }

    /**
     * Assigns the flag that readShowCreateRelatedActivityClassificationsSheet returns.
     */
    private val writeShowCreateRelatedActivityClassificationsSheet: (MutableState<Boolean>, Boolean) -> Unit =
        { state, value ->
            state.value = value
        }

    /**
     * Returns the stored callback itself without calling it; the caller decides when to call it.
     */
    private val readOnUiEvent: (MutableState<(AttributeEditorUiEvent) -> Unit>) -> ((AttributeEditorUiEvent) -> Unit) =
        { state ->
            state.value
        }

    /**
     * Gives back null unchanged when the state holds no target.
     */
    internal val readNavigationTarget: (State<String?>) -> String? = { it.value }

    private val readQuickAction: (MutableState<QuickActions?>) -> QuickActions? = { it.value }
    /**
     * Passing null stores null, which clears the current quick action.
     */
    internal val writeQuickAction: (MutableState<QuickActions?>, QuickActions?) -> Unit = { state, actions ->
        state.value = actions
    }
    /**
     * Read-only State, so this flag has no matching writer here.
     */
    private val readShowActionButtons: (State<Boolean>) -> Boolean = { it.value }
}
