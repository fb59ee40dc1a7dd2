/*
 * Holds one immutable snapshot of the weather screen: current weather, search results, saved
 * locations, the selected location and the unit choice. The defaults describe an empty screen
 * before any data arrives. Only weatherInformation feeds the condition image;
 * searchWeatherInformation is never consulted here.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.weather.LocalWeatherData
import com.welvavex.data.repository.weather.LocalWeatherLocation
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.ImageResource

data class WeatherInformationState(
    val weatherInformation: LocalWeatherData? = null,
    val wasUpdatedSuccessfully: Boolean = false,
    val isUsingCurrentLocation: Boolean = false,
    val weatherLocations: List<LocalWeatherLocation> = emptyList(),
    val selectedLocation: String? = null,
    val searchWeatherInformation: LocalWeatherData? = null,
    val searchText: String? = null,
    val isSearchForCurrentLocation: Boolean = false,
    val shouldUseMetricSystem: Boolean = false
) {
    /**
     * Matching ignores case through lowercase, so "Heavy Rain" picks the rain-showers image, which
     * it shares with "rain showers". A null weatherInformation or condition, or any unlisted text,
     * falls through to weather_unknown.
     */
    fun getImageResourceForCondition(): ImageResource = when (weatherInformation?.condition?.lowercase()) {
        "cloudy" -> SharedRes.images.weather_cloudy
        "rain" -> SharedRes.images.weather_rainy
        "snow" -> SharedRes.images.weather_snow
        "clear" -> SharedRes.images.weather_clear
        "partly cloudy" -> SharedRes.images.weather_partly_cloudy
        "rain showers" -> SharedRes.images.weather_rain_showers
        "heavy rain" -> SharedRes.images.weather_rain_showers
        else -> SharedRes.images.weather_unknown
    }

    /** The image of the current condition, as [getImageResourceForCondition] picks it. */
    @get:JvmName("imageResourceForCondition")
    val imageResourceForCondition: ImageResource get() = getImageResourceForCondition()
}
