/*
 * Backs a domain item screen: it loads a child domain item's attributes, keeps listening for
 * feature attachments, reports attachment sync errors, and turns identify-feature UI events into
 * actions. Attribute data goes from the repository through a filter into a map of
 * `AttributeUiState`. The raw result is also handed to `fetchChildAttributesAction` on the IO
 * dispatcher. `featureItem`, `halfExpand`, the more-options sheet flow and
 * `identifyFeaturesHelper` hold shared state. `featureItem` and `identifyFeaturesHelper` must both
 * be set before `updateIdentifyFeaturesHelper` runs.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.attachments.FeatureAttachmentRepositoryInterface
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.warn
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class DomainItemViewModel constructor(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val featureAttachmentRepository: FeatureAttachmentRepositoryInterface,
    private val dialogDelegate: DomainItemDialogDelegate,
) : ViewModel(),
    SyncProgressListenerInterface, DbClient {
    /**
     * Written only through `updateShowHierarchyListMoreOptionsSheet`; the `MoreActionHierarchy`
     * event sets it to true.
     */
    private val _showHierarchyListMoreOptionsSheet = MutableStateFlow(false)
    /**
     * `updateIdentifyFeaturesHelper` dereferences this with `!!`, so it must be non-null before
     * that call.
     */
    var featureItem: FeatureItem? = null
    /**
     * Mirrors the bottom sheet expand state sent by `BottomSheetExpandState` events.
     */
    private val halfExpand = mutableStateOf(false)
    /**
     * This lateinit field throws UninitializedPropertyAccessException if used before it is
     * assigned.
     */
    lateinit var identifyFeaturesHelper: IdentifyFeaturesHelper
        private set

    /**
     * The returned map is built synchronously, but the IO action launched below may still be
     * running after this returns. A null or empty result gives an empty map, and the action is
     * launched anyway.
     */
    private suspend fun fetchChildAttributes(domainItemRelated: DomainItemData?): Map<AttributeDefinitionData, AttributeUiState> {
        info("Querying ArcGIS for ChildDomainItem RelatedItem1: ${domainItemRelated?.relateditemid1}")
        val result =
            domainItemRepository.getFeatureAttributesOfChildDomainItem(domainItemRelated)
        info("Found attributes for related domain item: ${domainItemRelated?.relateditemid1} attribute count: ${result?.size}")
        val attributes: MutableMap<AttributeDefinitionData, AttributeUiState> =
            mutableMapOf<AttributeDefinitionData, AttributeUiState>()
        if (!result.isNullOrEmpty()) {
            // Remove the positionMetaData field if it exists
            val filteredResult = result.filterNot { (key, value) ->
                key.fieldType == FieldType.FieldTypePositionMetaData
            }
            for ((fieldData, attrVal) in filteredResult) {
                attributes += fieldData to CustomFieldData(fieldData, attrVal).toAttributeUiState()
            }
        }
        // Gets the unfiltered result, so position metadata fields reach this action even though
        // they are left out of the returned map.
        viewModelScope.launch(Dispatchers.IO) {
            fetchChildAttributesAction(result, this@DomainItemViewModel, domainItemRelated)
        }
        return attributes
    }

    internal fun startFeatureAttachmentListening(featureId: String){
        // A non-numeric id such as "12a" returns without listening, while "42" listens for
        // attachments of feature 42.
        val id: Long = featureId.toLongOrNull() ?: return
        // Collection lasts until `viewModelScope` is cancelled, and each call starts one more
        // collector.
        viewModelScope.launch {
            featureAttachmentRepository.getFeatureAttachments(id).collect(featureAttachmentCollector(this@DomainItemViewModel))
        }
    }

    internal fun handleFeatureAttachmentSyncError(errorCode: String) {
        // Only this exact code opens the network dialog. Every other code shows an error snackbar.
        if (errorCode == "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK") {
            dialogDelegate.showNetworkErrorDialog(SharedRes.strings.network_error_dialog_attachments_body)
        } else {
            showSnackBarMessage(
                text(SharedRes.strings.failed_to_load_feature_attachments),
                SnackbarType.ERROR
            )
        }
    }

    internal fun updateIdentifyFeaturesHelper() {
        // Clearing first keeps results from an earlier feature out of the new query results.
        identifyFeaturesHelper.clearState()
        // Passes a single-entry map, keyed by the feature's description, whose value is its
        // related feature items.
        identifyFeaturesHelper.setIdentifyQueryResults(
            mapOf(
                featureItem?.description.orEmpty() to featureItem!!.relatedFeatureItems
            )
        )
    }

    private fun onIdentifyFeatureResultsUIEvent(event: IdentifyFeatureUIEvents) {
        when (event) {
            is IdentifyFeatureUIEvents.performActionOnSelectedFeatures -> viewModelScope.launch {
                createDomainItemWithFeaturesAction(event.classificationId, event.selectedFeatures)
            }
            is IdentifyFeatureUIEvents.OnAddSelectedFeaturesEvent -> {
                // This event triggers no action here; it is only logged as a warning.
                warn("GISFeatureItemViewModel only $event event was called in $this")
            }
            is IdentifyFeatureUIEvents.HighlightFeatureOnMap -> {
                viewModelScope.launch { highlightFeatureOnMap() }
            }
            is IdentifyFeatureUIEvents.NavigateToFeatureDetailScreen -> {
                navigateToFeatureDetailScreen(event.featureItem, event.onNavigate)
            }
            is IdentifyFeatureUIEvents.BottomSheetExpandState -> {
                halfExpand.value = event.state
            }
            is IdentifyFeatureUIEvents.MoreActionHierarchy -> {
                viewModelScope.launch {
                    // Both steps run in order in one coroutine, so the child item is set before
                    // the sheet is shown.
                    setChildFeatureItem(event.featureItem)
                    updateShowHierarchyListMoreOptionsSheet(true)
                }
            }
            is IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent -> viewModelScope.launch {
                // Takes the selection held by the helper at that moment, while
                // `performActionOnSelectedFeatures` uses the features carried in the event.
                val selectedFeatures = identifyFeaturesHelper.selectedFeatures.value

                createDomainItemWithFeaturesAction(
                    event.classificationId,
                    selectedFeatures,
                    isCreateRelatedActivity = true
                )
            }
        }
    }

    fun updateShowHierarchyListMoreOptionsSheet(shouldShow: Boolean) {
        _showHierarchyListMoreOptionsSheet.value = shouldShow
    }
}
