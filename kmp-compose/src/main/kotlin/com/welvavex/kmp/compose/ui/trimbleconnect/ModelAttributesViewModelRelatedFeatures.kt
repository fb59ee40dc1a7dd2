package com.welvavex.kmp.compose.ui.trimbleconnect

import com.welvavex.data.FeatureItem
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the feature item of this model object and loads its related features.
 *
 * @param viewModelScope scope in which the related features are queried
 */
internal suspend fun ModelAttributesViewModel.loadRelatedFeatures(viewModelScope: CoroutineScope) {

    // Keys become column names; if two keys share a column name, only the last one's value is
    // kept.
    val readableModelAttributes = modelAttributes.mapKeys { it.key.columnName }

    // The object class serves as both the description and the display name.
    featureItem = FeatureItem(
        featureId = objectId,
        description = objectClass,
        displayName = objectClass,
        displayValue = productName,
        attributes = readableModelAttributes
    )

    // The feature item built above is the only selected feature queried.
    mapHelperInterface.queryRelatedFeatures(
        selectedFeatureItems = listOf(featureItem!!),
        viewModelScope = viewModelScope,
        getMapLayerInfo = { layerId -> mapRepository.getMapLayerInfo(layerId) }
    )
}
