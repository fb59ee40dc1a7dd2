/*
 * The analytics and error-reporting trackers. Both are off unless the settings ANALYTICS_ENABLED /
 * CRASH_REPORTING_ENABLED are "true". Errors go through the Sentry Java SDK to the DSN the setting
 * SENTRY_DSN names (by default the hosts stand-in on this machine). AmplitudeAnalyticsTracker is a
 * stand-in for the Amplitude service: the Amplitude Java SDK sends over HTTPS only, which no local
 * intake here answers, so the events are written to the program's log.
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
import io.sentry.Sentry
import io.sentry.protocol.User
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

    override fun setUserId(userId: String?) {
        this.userId = userId
    }

    override fun setUserProperties(properties: Map<String, String>) {
        userProperties = userProperties + properties
    }
}

/** Sends unexpected errors, with the app version, through the Sentry SDK. */
@Single(binds = [CrashTracker::class])
class SentryCrashTracker(
    private val configRepository: ConfigRepository,
) : CrashTracker, Loggeable {
    private val enabled: Boolean by lazy {
        BuildConfig.setting("CRASH_REPORTING_ENABLED", "false").toBoolean().also { on ->
            if (on) Sentry.init { options ->
                options.dsn = BuildConfig.setting("SENTRY_DSN", "http://local-key@127.0.0.1:54321/1")
                options.release = configRepository.getEnviromentConfig().appVersion
            }
        }
    }

    override fun captureException(throwable: Throwable) {
        if (!enabled) return
        error(throwable) { "crash report" }
        Sentry.captureException(throwable)
    }

    override fun setUserId(userId: String?) {
        if (enabled) Sentry.setUser(userId?.let { id -> User().apply { this.id = id } })
    }
}
