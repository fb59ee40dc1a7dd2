/*
 * Checks that two collectors of EventBus.events both receive an event sent with emitSync and one
 * sent with emit. The first collector takes both events in order, and the second keeps only the
 * theme change.
 */
package com.almefen.flow.core.domain.events

import com.almefen.flow.core.domain.TestContexts
import com.almefen.flow.core.domain.config.entity.ThemeMode
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.test.Test
import kotlin.test.assertEquals

class EventBusTest {
    @Test
    fun `every collector gets each event, whether emitted now or in the background`() = runBlocking {
        val bus = EventBus(TestContexts)
        // UNDISPATCHED runs each collector up to its first suspension at once, so both are
        // subscribed before anything is emitted. Otherwise the events could go out before either
        // collector is listening.
        val first = async(start = CoroutineStart.UNDISPATCHED) { bus.events.take(2).toList() }
        val second = async(start = CoroutineStart.UNDISPATCHED) { bus.events.filterIsInstance<DomainEvent.ChangeTheme>().first() }

        bus.emitSync(UserLoggedIn)
        bus.emit(DomainEvent.ChangeTheme(ThemeMode.DARK))

        withTimeout(5_000) {
            assertEquals(listOf(UserLoggedIn, DomainEvent.ChangeTheme(ThemeMode.DARK)), first.await())
            assertEquals(DomainEvent.ChangeTheme(ThemeMode.DARK), second.await())
        }
    }
}
