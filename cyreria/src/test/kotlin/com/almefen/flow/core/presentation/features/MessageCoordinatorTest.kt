/*
 * Checks that an initialized MessageCoordinator turns an uncaught coroutine exception into a
 * ShowNotification effect, while a reported monthly quota error adds no effect. The coordinator
 * and the factory are built on the same reporter instance, and that shared reporter is what lets a
 * crash launched with factory.handler() reach the coordinator as a notification.
 */
package com.almefen.flow.core.presentation.features

import com.almefen.flow.core.domain.values.ProcessingError
import com.almefen.flow.core.domain.values.UnknownError
import com.almefen.flow.core.presentation.TestContextProvider
import com.almefen.flow.core.presentation.errors.DefaultErrorReporter
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.features.root.coordinator.MessageCoordinator
import com.almefen.flow.core.presentation.features.root.coordinator.MessageEffect
import com.almefen.flow.core.presentation.features.root.coordinator.MessageEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

@OptIn(ExperimentalCoroutinesApi::class)
class MessageCoordinatorTest {
    @Test
    fun `crashes in coroutines become notifications, the quota error is left to its dialog`() = runTest(UnconfinedTestDispatcher()) {
        val reporter = DefaultErrorReporter()
        val factory = ErrorHandlingFactory(reporter)
        val coordinator = MessageCoordinator(reporter, factory, TestContextProvider(coroutineContext))
        val shown = mutableListOf<MessageEffect>()
        backgroundScope.launch { coordinator.effect.collect { shown += it } }
        coordinator.onEvent(MessageEvent.Initialize)

        reporter.report(ProcessingError.MonthlyQuotaExceeded)
        // As in the app: a coordinator's own scope with a supervisor, launched with the handler.
        CoroutineScope(coroutineContext[CoroutineDispatcher]!! + SupervisorJob()).launch(factory.handler()) { error("boom") }

        // single() requires exactly one effect: the quota error must yield none and the crash one,
        // so any second effect fails here.
        val notification = assertIs<MessageEffect.ShowNotification>(shown.single())
        assertEquals("boom", assertIs<UnknownError>(notification.error).throwable.message)
        coordinator.cleanup()
    }
}
