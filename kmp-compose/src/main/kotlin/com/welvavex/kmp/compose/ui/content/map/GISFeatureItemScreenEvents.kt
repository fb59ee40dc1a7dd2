/*
 * A closed set of events for the GIS feature item screen, so a when over them can cover every case
 * without an else branch. Object cases carry no data, while data classes carry what handling
 * needs: a scroll index, a feature, a selected display group, a UriHandler or a snackbar message
 * and type.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.ui.platform.UriHandler
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem

sealed class GISFeatureItemScreenEvents {

    data class SetNonDisplayGroupErrorFieldScrollIndex(val index: Int) :
        GISFeatureItemScreenEvents()
    data object ZoomEvent : GISFeatureItemScreenEvents()
    data object LocateEvent : GISFeatureItemScreenEvents()
    data object DirectionsEvent : GISFeatureItemScreenEvents()
    data class OpenInWebAppEvent(val localUriHandler: UriHandler) : GISFeatureItemScreenEvents()

    /**
     * The feature is nullable, so whoever handles this event must cope with a missing item.
     */
    data class OnHierarchyGisFeatureZoomEvent(val featureItem: FeatureItem?) :
        GISFeatureItemScreenEvents()

    data class OnDisplayGroupSelectedEvent(val selectedDisplayGroup: DisplayGroupsDisplayItem) :
        GISFeatureItemScreenEvents()

    data object OnCloseDisplayGroupEvent : GISFeatureItemScreenEvents()

    data class SnackbarEvent(val message: String, val type: SnackbarType) : GISFeatureItemScreenEvents()
}
