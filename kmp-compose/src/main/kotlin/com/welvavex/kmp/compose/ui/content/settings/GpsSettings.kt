package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.kmp.util.roundToDecimals
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.desc.StringDesc
import dev.icerock.moko.resources.format

data class GpsSettings(
    val useMetricUnitsEnabled: Boolean,
    val useWelvavexMobileManager: Boolean,
    val antennaHeight: Double
) {

    /**
     * Computed on every read, so it always reflects antennaHeight; formats
     * antennaHeight.roundToDecimals(2) with the fixed unit text "meters".
     */
    val antennaHeight_2: StringDesc
        get() = SharedRes.strings.settings_gps_antenna_height_value.format(
            "${antennaHeight.roundToDecimals(2)}",
            "meters"
        )
}
