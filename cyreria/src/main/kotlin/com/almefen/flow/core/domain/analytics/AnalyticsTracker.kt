/*
 * Contract for receiving events and user identity; setUserId accepts null.
 */
package com.almefen.flow.core.domain.analytics

interface AnalyticsTracker {
    fun trackEvent(event: AnalyticsEvent)
    fun setUserId(userId: String?)
    fun setUserProperties(properties: Map<String, String>)
}
