/*
 * Builds a Koin graph for each scenario with jobsKoin, against local hosts whose telemetry intake
 * keeps what arrives. crash opens and closes a fresh graph for each report, so settings set as
 * system properties in between apply to the next report. The sign-in test swaps in an
 * AnalyticsProcessor with a recording tracker and drives LoginViewModel for two accounts in turn.
 */
package com.almefen.flow.jobs

import com.almefen.flow.core.domain.analytics.CrashTracker
import com.almefen.flow.core.domain.analytics.AnalyticsEvent
import com.almefen.flow.core.domain.analytics.AnalyticsProcessor
import com.almefen.flow.core.domain.analytics.AnalyticsTracker
import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.auth.usecases.LogoutUseCase
import com.almefen.flow.core.domain.values.getOrNull
import com.almefen.flow.core.presentation.features.login.LoginEvent
import com.almefen.flow.core.presentation.features.login.LoginViewModel
import com.almefen.flow.core.presentation.features.root.coordinator.AnalyticsCoordinator
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.koin.dsl.module
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** Analytics events name the user signed in when they are sent; crash reports are sent only when switched on, to the intake the settings name. */
class AnalyticsJobTest {
    /**
     * Every read below locks on this object.
     */
    private val telemetry = LocalHosts.hosts.telemetry

    private fun crash(message: String) {
        val app = jobsKoin()
        app.koin.get<CrashTracker>().captureException(IllegalStateException(message))
        app.close()
    }

    @Test
    fun `each event names the user signed in when it is sent, none while signed out, also at a second sign-in`() = runBlocking<Unit> {
        val sent = mutableListOf<String>()
        val tracker = object : AnalyticsTracker {
            // @Volatile makes the id written by setUserId visible to trackEvent on any thread;
            // each sent line pairs the event name with the id current at that moment.
            @Volatile var current: String? = null
            override fun trackEvent(event: AnalyticsEvent) = synchronized(sent) { sent += "${event.name} $current"; Unit }
            override fun setUserId(userId: String?) { current = userId }
            override fun setUserProperties(properties: Map<String, String>) = Unit
        }
        val app = jobsKoin(module { single { AnalyticsProcessor(get(), listOf(tracker), get()) } })
        try {
            app.koin.get<AnalyticsCoordinator>().onEvent(AnalyticsCoordinator.Event.Initialize)
            // Both accounts are signed up and logged out first, so each sign-in below starts
            // signed out.
            val emails = List(2) { app.koin.signUp().also { app.koin.get<LogoutUseCase>()() } }
            val vm = app.koin.new<LoginViewModel>()
            val expected = emails.flatMap { email ->
                val signedIn = async(start = CoroutineStart.UNDISPATCHED) { vm.effect.awaitFirst { true } }
                vm.onEvent(LoginEvent.EmailChanged(email))
                vm.onEvent(LoginEvent.PasswordChanged("secret-1"))
                vm.onEvent(LoginEvent.Submit)
                signedIn.await()
                val userId = app.koin.get<GetUserIdUseCase>()().getOrNull()!!
                vm.onEvent(LoginEvent.Logout)
                // Waits for the reset after logout before the next account signs in.
                vm.state.awaitFirst { it.email.isEmpty() && !it.isLoading }
                listOf("login_attempted null", "login_succeeded $userId")
            }
            // Events arrive asynchronously, so the test polls until enough login_ lines exist
            // before comparing the whole sequence.
            awaitTrue { synchronized(sent) { sent.count { it.startsWith("login_") } >= expected.size } }
            assertEquals(expected, synchronized(sent) { sent.filter { it.startsWith("login_") } })
        } finally {
            app.koin.get<AnalyticsCoordinator>().cleanup()
            app.close()
        }
    }

    @Test
    fun `nothing is sent by default, crash reports are sent once switched on`() = runBlocking<Unit> {
        // Sent before any setting changes, so it must never reach the intake.
        crash("while_off")
        val settings = mapOf("CRASH_REPORTING_ENABLED" to "true", "SENTRY_DSN" to "http://local-key@127.0.0.1:${LocalHosts.port}/1")
        settings.forEach { (name, value) -> System.setProperty("cyreria.$name", value) }
        try {
            crash("while_on")
            awaitTrue(20) { synchronized(telemetry) { telemetry.reports.any { "while_on" in it } } }
            assertTrue(synchronized(telemetry) { telemetry.reports.none { "while_off" in it } })
        } finally {
            // Clearing the properties and closing Sentry leaves crash reporting off for later
            // tests.
            settings.keys.forEach { System.clearProperty("cyreria.$it") }
            io.sentry.Sentry.close()
        }
    }
}
