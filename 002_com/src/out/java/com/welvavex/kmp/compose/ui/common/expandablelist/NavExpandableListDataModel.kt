/*
 * Serializable model grouping NavFeatureItem lists under layer-name keys (null key allowed), plus
 * optional layer names and title, all defaulting to null.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import kotlinx.serialization.Serializable

@Serializable
class NavExpandableListDataModel(
    val layerNameIdMap: Map<String?, List<NavFeatureItem>>? = null,
    val parentLayerName: String? = null,
    val spatialLayerName: String? = null,
    val title: String? = null,
)
