package com.welvavex.kmp.compose.ui.content.map

/**
 * Represents the different modes for panning the map
 */
enum class PanToLocationMode {
    /**
     * Declared first, so this entry has ordinal 0 and is values()[0].
     */
    DO_NOT_PAN,
    PAN_TO_LOCATION,
    PAN_TO_LOCATION_AND_COMPASS
}
