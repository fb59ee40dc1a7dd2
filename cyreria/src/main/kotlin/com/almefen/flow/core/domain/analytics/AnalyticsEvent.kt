/*
 * Models analytics events as a closed set; each subclass fixes its event name and builds its
 * params map from its own properties.
 */
package com.almefen.flow.core.domain.analytics

/**
 * Params default to empty; toJson fails on values that are not String, Int, Double or Boolean.
 */
sealed class AnalyticsEvent(
    val name: String,
    val params: Map<String, Any> = emptyMap()
) {
    data class ButtonClick(
        val buttonName: String,
        val screenName: String
    ) : AnalyticsEvent(
        name = "button_click",
        params = mapOf(
            "button_name" to buttonName,
            "screen_name" to screenName
        )
    )

    data class ScreenView(val screenName: String) :
        AnalyticsEvent(
            name = "screen_view",
            params = mapOf("screen_name" to screenName)
        )
}
