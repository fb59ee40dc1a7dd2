/*
 * Stand-ins for the Amplitude analytics and Sentry error-reporting services (outside services that
 * this program does not rebuild). Both are off unless the settings ANALYTICS_ENABLED /
 * CRASH_REPORTING_ENABLED are "true"; then they write what they would send to the program's log.
 */
package com.almefen.flow.core.data.analytics

import com.almefen.flow.core.data.BuildConfig
import com.almefen.flow.core.domain.analytics.AnalyticsEvent
import com.almefen.flow.core.domain.analytics.AnalyticsTracker
import com.almefen.flow.core.domain.analytics.CrashTracker
import com.almefen.flow.core.domain.analytics.repository.AnalyticsConfigRepository
import com.almefen.flow.core.domain.config.repository.ConfigRepository
import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.values.DeviceInfo
import org.koin.core.annotation.Single

/** Reads the ANALYTICS_ENABLED setting (off by default). */
@Single(binds = [AnalyticsConfigRepository::class])
class DefaultAnalyticsConfigRepository : AnalyticsConfigRepository {
    override fun isAnalyticsEnabled(): Boolean = BuildConfig.setting("ANALYTICS_ENABLED", "false").toBoolean()
}

/** Stand-in for the Amplitude tracker: logs each event with the user and device it belongs to. */
@Single(binds = [AnalyticsTracker::class, Loggeable::class])
class AmplitudeAnalyticsTracker(
    private val configRepository: AnalyticsConfigRepository,
    private val deviceInfo: DeviceInfo,
) : AnalyticsTracker, Loggeable {
    private var userId: String? = null
    private var userProperties: Map<String, String> = emptyMap()

    override fun trackEvent(event: AnalyticsEvent) {
        if (!configRepository.isAnalyticsEnabled()) return
        info { "analytics ${event.name} ${event.params} user=$userId device=${deviceInfo.osName}/${deviceInfo.appVersion} $userProperties" }
    }

    override fun setUserId(userId: String) {
        this.userId = userId
    }

    override fun setUserProperties(properties: Map<String, String>) {
        userProperties = userProperties + properties
    }
}

/** Stand-in for the Sentry tracker: logs unexpected errors with the app version. */
@Single(binds = [CrashTracker::class])
class SentryCrashTracker(
    private val configRepository: ConfigRepository,
) : CrashTracker, Loggeable {
    private var userId: String? = null

    override fun captureException(throwable: Throwable) {
        if (!BuildConfig.setting("CRASH_REPORTING_ENABLED", "false").toBoolean()) return
        error(throwable) { "crash report (version ${configRepository.getEnviromentConfig().appVersion}, user $userId)" }
    }

    override fun setUserId(userId: String?) {
        this.userId = userId
    }
}
