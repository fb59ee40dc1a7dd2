package com.almefen.flow.jobs

import com.almefen.flow.core.domain.analytics.CrashTracker
import kotlinx.coroutines.runBlocking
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
