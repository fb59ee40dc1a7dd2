package com.almefen.flow.jobs

import com.almefen.flow.core.domain.analytics.CrashTracker
import com.almefen.flow.core.domain.analytics.AnalyticsEvent
import com.almefen.flow.core.domain.analytics.AnalyticsProcessor
import com.almefen.flow.core.domain.analytics.AnalyticsTracker
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.auth.usecases.LogoutUseCase
import com.almefen.flow.core.domain.values.getOrNull
import com.almefen.flow.core.presentation.features.root.coordinator.AnalyticsCoordinator
import kotlinx.coroutines.runBlocking
import org.koin.dsl.module
import kotlin.test.Test
import kotlin.test.assertTrue

/** Job 20: crash reports are sent only when switched on, to the intake the settings name. */
class AnalyticsJobTest {
    private val telemetry = LocalHosts.hosts.telemetry

    private fun crash(message: String) {
        val app = jobsKoin()
        app.koin.get<CrashTracker>().captureException(IllegalStateException(message))
        app.close()
    }

    @Test
    fun `analytics name the user signed in now, also after a second sign-in in the same run`() = runBlocking<Unit> {
        val named = mutableListOf<String>()
        val tracker = object : AnalyticsTracker {
            override fun trackEvent(event: AnalyticsEvent) = Unit
            override fun setUserId(userId: String) = synchronized(named) { named += userId; Unit }
            override fun setUserProperties(properties: Map<String, String>) = Unit
        }
        val app = jobsKoin(module { single { AnalyticsProcessor(get(), listOf(tracker), get()) } })
        try {
            app.koin.get<AnalyticsCoordinator>().onEvent(AnalyticsCoordinator.Event.Initialize)
            for (user in 1..2) {
                app.koin.signUp()
                val userId = app.koin.get<GetUserIdUseCase>()().getOrNull()!!
                awaitTrue { synchronized(named) { named.lastOrNull() == userId } }
                app.koin.get<LogoutUseCase>()()
            }
        } finally {
            app.koin.get<AnalyticsCoordinator>().cleanup()
            app.close()
        }
    }

    @Test
    fun `nothing is sent by default, crash reports are sent once switched on`() = runBlocking<Unit> {
        crash("while_off")
        val settings = mapOf("CRASH_REPORTING_ENABLED" to "true", "SENTRY_DSN" to "http://local-key@127.0.0.1:${LocalHosts.port}/1")
        settings.forEach { (name, value) -> System.setProperty("cyreria.$name", value) }
        try {
            crash("while_on")
            awaitTrue(20) { synchronized(telemetry) { telemetry.reports.any { "while_on" in it } } }
            assertTrue(synchronized(telemetry) { telemetry.reports.none { "while_off" in it } })
        } finally {
            settings.keys.forEach { System.clearProperty("cyreria.$it") }
            io.sentry.Sentry.close()
        }
    }
}
