/*
 * Binds the analytics domain classes in Koin. One dispatcher stream feeds one processor, which
 * also receives the tracker list and crash tracker from elsewhere in the graph. The broker, which
 * marks events with the user and device, is built fresh for each injection.
 */
package com.almefen.flow.core.domain.analytics.di

import com.almefen.flow.core.domain.analytics.AnalyticsBroker
import com.almefen.flow.core.domain.analytics.AnalyticsEventDispatcher
import com.almefen.flow.core.domain.analytics.AnalyticsProcessor
import com.almefen.flow.core.domain.analytics.AnalyticsTracker
import com.almefen.flow.core.domain.analytics.CrashTracker
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.values.DeviceInfo
import org.koin.core.annotation.Factory
import org.koin.core.annotation.Module
import org.koin.core.annotation.Single

@Module
class AnalyticsDomainModule {
    /**
     * Factory: the broker holds only its two dependencies and no state of its own, so a new one
     * per injection costs nothing more.
     */
    @Factory
    fun analyticsBroker(getUserIdUseCase: GetUserIdUseCase, deviceInfo: DeviceInfo) =
        AnalyticsBroker(getUserIdUseCase, deviceInfo)

    /** One dispatcher, so every reporter feeds the same stream. */
    @Single
    fun analyticsEventDispatcher() = AnalyticsEventDispatcher()

    /** One processor, fed by the one dispatcher. */
    @Single
    fun analyticsProcessor(
        dispatcher: AnalyticsEventDispatcher,
        trackers: List<AnalyticsTracker>,
        crashTracker: CrashTracker,
    ) = AnalyticsProcessor(dispatcher, trackers, crashTracker)
}
