package com.almefen.flow.core.domain.analytics

import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.values.DeviceInfo
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.flow.Flow

/**
 * Hands analytics events on to the trackers, marked with the signed-in user and this device.
 */
class AnalyticsBroker(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val deviceInfo: DeviceInfo,
) {
    /** Tells every tracker who the user is and on which device; fails (and names no user) when nobody is signed in. */
    suspend fun identify(trackers: List<AnalyticsTracker>): Result<Unit> =
        getUserIdUseCase().onFailure { trackers.forEach { it.setUserId(null) } }.map { userId ->
            val properties = mapOf(
                "os_name" to deviceInfo.osName,
                "os_version" to deviceInfo.osVersion,
                "architecture" to deviceInfo.architecture,
                "app_version" to deviceInfo.appVersion,
                "locale" to deviceInfo.locale,
            )
            trackers.forEach { tracker ->
                tracker.setUserId(userId)
                tracker.setUserProperties(properties)
            }
        }

    /** Sends each event to every tracker until [events] ends, marked with the user signed in at that moment. */
    suspend fun forward(events: Flow<AnalyticsEvent>, trackers: List<AnalyticsTracker>) {
        events.collect { event -> identify(trackers); trackers.forEach { it.trackEvent(event) } }
    }
}
