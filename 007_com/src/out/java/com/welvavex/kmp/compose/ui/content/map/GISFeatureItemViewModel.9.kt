/*
 * Backs a single GIS feature screen. It turns a feature item into a GIS asset model by fetching
 * the feature's attributes and resolving its entity type and attachment field. It keeps a
 * navigation-target route and an edit-mode display group selection in state flows, and raises
 * snackbar events. When cleared, it drops the feature from the map helper cache, then waits for
 * the repository's own cleanup.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.map.MapRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import moe.tlaster.precompose.viewmodel.ViewModel

class GISFeatureItemViewModel(
    private val mapRepository: MapRepository,
    private val gisFeatureId: String,
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val mapHelperInterface: MapHelperInterface,
) : ViewModel() {

    private val _navigationTarget: MutableStateFlow<String> =
        MutableStateFlow("")

    private val _selectedDisplayGroupItemInEditMode: MutableStateFlow<DisplayGroupsDisplayItem?> =
        MutableStateFlow(null)

    private suspend fun createGisAssetModel(
        featureItem: FeatureItem?,
    ): GisAssetModel {
        // Attributes are only fetched when both the layer name and the feature id are known
        val childFeatureAttributeMap = featureItem?.layerName?.let { layerName ->
            featureItem.featureId?.let {
                // The layer name and description are passed as one list, with nulls dropped, so a
                // null description sends only the layer name. The result's keys are replaced by
                // their column names so later lookups go by column.
                mapRepository.getGISFeatureAttributes(
                    listOfNotNull(layerName, featureItem.description),
                    it,
                )
            }?.mapKeys { it.key.columnName }
        } ?: emptyMap()

        // A missing item or layer name is looked up as an empty layer name instead of skipping the
        // lookup.
        val checkEntityUidFieldName =
            createDomainItemHelper.getLayerNameToEntityUidFieldName(
                arrayListOf(
                    featureItem?.layerName ?: "",
                ),
            )

        var (attachmentFieldName, entityTypeCode) = createDomainItemHelper.getUiFieldValueEntityTypeCode(
            checkEntityUidFieldName,
            featureItem?.layerName,
            childFeatureAttributeMap,
        )

        // Without a display value, the name is built from the id: id "12" gives "Feature 12", and
        // a null item gives "Feature null".
        val agModel = createDomainItemHelper.createGisAssetModel(
            gisAssetId = featureItem?.featureId,
            gisAssetName = featureItem?.displayValue ?: "Feature ${featureItem?.featureId}",
            latLongs = featureItem?.mapGeometry?.formatJsonGeometry(),
            layerName = featureItem?.layerName,
            entityCode = entityTypeCode,
            attachmentFieldName = attachmentFieldName,
            description = featureItem?.description,
        )
        return agModel
    }

    // region Navigation Target Management
    internal fun updateNavigationTargetWithRouteQueryData(routeWithQueryData: String) {
        // An empty string stands for "no pending target", the same value the clear method
        // restores.
        _navigationTarget.value = routeWithQueryData
    }

    fun clearNavigationTargetState() {
        _navigationTarget.value = ""
    }


    internal fun showSnackBarMessage(message: String, type: SnackbarType) {
        // Snackbars do not navigate, so both navigation callbacks are empty.
        raiseEvent(
            GISFeatureItemScreenEvents.SnackbarEvent(
                message = message,
                snackbarMessageType = type,
            ),
            onNavigate = {},
            onNavigateForResult = {},
        )
    }

    fun resetFeatureItemsAddRequest() {
        setFeatureItemsAddRequest(null)
    }

    override fun onCleared() {
        super.onCleared()
        mapHelperInterface.removeFeatureFromCache(gisFeatureId)
        // runBlocking holds the calling thread until the repository cleanup on the IO dispatcher
        // returns, so cleanup is done before onCleared returns.
        runBlocking {
            withContext(Dispatchers.IO) {
                mapRepository.onCleared()
            }
        }
    }

    companion object {
        val LOG_PREFIX: String = "GISFeatureItemViewModel"
    }
}
