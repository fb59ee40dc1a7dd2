/*
 * Function object that passes an id and flag unchanged to onCreateRelatedActivity.
 */
package com.welvavex.kmp.compose.ui.content.map

class MapViewModelGisFeatureFunction(
    private val viewModel: MapViewModel,
) : (String, Boolean) -> Unit {
    override fun invoke(
        id: String,
        flag: Boolean,
    ) {
        viewModel.onCreateRelatedActivity(id, flag)
    }
}
