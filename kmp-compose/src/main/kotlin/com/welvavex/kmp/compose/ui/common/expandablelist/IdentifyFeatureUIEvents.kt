/*
 * Defines the closed set of events the feature-identification UI emits, so a handler can match
 * them exhaustively in a when expression.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import com.welvavex.data.FeatureItem

sealed class IdentifyFeatureUIEvents {
    /**
     * Carries a plain navigation callback and a suspending one that returns a result of any type.
     * allowSelectFeature defaults to false.
     */
    class NavigateToFeatureDetailScreen(
        val featureItem: FeatureItem,
        val allowSelectFeature: Boolean = false,
        val onNavigate: (String) -> Unit,
        val onNavigateForResult: suspend (String) -> Any?
    ) : IdentifyFeatureUIEvents()

    class HighlightFeatureOnMap(val featureItem: FeatureItem) : IdentifyFeatureUIEvents()

    class BottomSheetExpandState(val state: Boolean) : IdentifyFeatureUIEvents()

    class performActionOnSelectedFeatures(
        val classificationId: String,
        val selectedFeatures: List<FeatureItem>
    ) : IdentifyFeatureUIEvents()

    /**
     * The data classes compare by value, while the plain classes compare by identity.
     */
    data class MoreActionHierarchy(
        val isOpenInWebAppEnabled: Boolean,
        val featureItem: FeatureItem?
    ) : IdentifyFeatureUIEvents()

    data class OnCreateRelatedActivityEvent(
        val classificationId: String,
        val columnName: String?
    ) : IdentifyFeatureUIEvents()

    class OnAddSelectedFeaturesEvent(val selectedFeatures: List<FeatureItem>) :
        IdentifyFeatureUIEvents()

}
