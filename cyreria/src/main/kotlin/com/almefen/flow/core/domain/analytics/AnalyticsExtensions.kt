/*
 * Wraps screen views and button clicks into events and passes them to the dispatcher's trackEvent,
 * while toJson renders any event as a JSON string.
 */
package com.almefen.flow.core.domain.analytics

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun AnalyticsEventDispatcher.trackScreenView(screenName: String) {
    trackEvent(AnalyticsEvent.ScreenView(screenName))
}

suspend fun AnalyticsEventDispatcher.trackButtonClick(buttonName: String, screenName: String) {
    trackEvent(
        AnalyticsEvent.ButtonClick(
            buttonName = buttonName,
            screenName = screenName
        )
    )
}

/**
 * Output is compact, e.g. ScreenView("home") gives
 * {"name":"screen_view","params":{"screen_name":"home"}}.
 */
fun AnalyticsEvent.toJson(): String = buildJsonObject {
    put("name", name)
    put(
        "params",
        buildJsonObject {
            // Values are matched by runtime type, so a Long or Float throws IllegalStateException.
            params.forEach { (key, value) ->
                when (value) {
                    is String -> put(key, value)
                    is Int -> put(key, value)
                    is Double -> put(key, value)
                    is Boolean -> put(key, value)
                    else -> error("Unsupported type in params: $value")
                }
            }
        }
    )
}.toString()
