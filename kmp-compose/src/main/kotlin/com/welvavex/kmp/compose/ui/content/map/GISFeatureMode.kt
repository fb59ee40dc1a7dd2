/*
 * Lists four modes for GIS feature handling, holding no data or behaviour.
 */
package com.welvavex.kmp.compose.ui.content.map

enum class GISFeatureMode {
    GIS_FEATURE_MODE,
    ADD_CHILD_MODE,
    ADD_CHILD_MODE_DISABLED,
    CREATE_RELATED_ACTIVITY
}
