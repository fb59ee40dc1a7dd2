/*
 * Feeds key events straight into DefaultRecordingTriggerManager.onKey and records the trigger
 * events it emits, with a settable clock that sets how long a press lasts. runTriggers builds one
 * manager per test with the hold and toggle combinations. It starts collecting before the key
 * script runs and returns what was seen once runTest ends. The cases cover a hold combination with
 * auto-repeat, a separate toggle combination, and one combination used for both, where a short tap
 * latches and a long press acts as a hold.
 */
package com.almefen.flow.core.presentation.platform

import com.almefen.flow.core.domain.mode.DefaultOperationModeSwitcher
import com.almefen.flow.core.presentation.TestContextProvider
import com.almefen.flow.core.presentation.errors.DefaultErrorReporter
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.features.root.coordinator.TriggerEvent
import com.almefen.flow.core.presentation.platform.audio.DefaultRecordingTriggerManager
import com.almefen.flow.core.presentation.platform.keyboard.KeyEvent
import com.almefen.flow.core.presentation.platform.keyboard.KeyEventSource
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalCoroutinesApi::class)
class RecordingTriggerManagerTest {
    private val ctrl = 29
    private val shift = 42
    private val space = 57
    /**
     * The manager reads time only through the clock lambda, so a test sets press duration by
     * assigning now between presses.
     */
    private var now = 0L

    /**
     * The factory builds a source whose flow nobody emits on; keys reach the manager through onKey
     * instead.
     */
    private class FakeSource : KeyEventSource {
        override val events = MutableSharedFlow<KeyEvent>(extraBufferCapacity = 16)
        override fun start() {}
        override fun stop() {}
    }

    private fun runTriggers(hold: List<Int>, toggle: List<Int>, keys: DefaultRecordingTriggerManager.() -> Unit): List<TriggerEvent> {
        val seen = mutableListOf<TriggerEvent>()
        // Events are gathered inside runTest and returned after it finishes; the unconfined
        // dispatcher lets the collector take each event as it is emitted.
        runTest(UnconfinedTestDispatcher()) {
            val manager = DefaultRecordingTriggerManager(
                keyEventSourceFactory = { FakeSource() },
                errorHandlingFactory = ErrorHandlingFactory(DefaultErrorReporter()),
                coroutineContextProvider = TestContextProvider(coroutineContext),
                modeSwitcher = DefaultOperationModeSwitcher(),
                clock = { now },
            )
            manager.registerHoldKeys(hold)
            manager.registerToggleKeys(toggle)
            backgroundScope.launch { manager.triggerEvents.collect { seen += it } }
            manager.keys()
        }
        return seen
    }

    private fun DefaultRecordingTriggerManager.press(vararg codes: Int) = codes.forEach { onKey(KeyEvent(it, pressed = true)) }
    private fun DefaultRecordingTriggerManager.release(vararg codes: Int) = codes.forEach { onKey(KeyEvent(it, pressed = false)) }

    @Test
    fun `hold starts when the whole combination is down and stops on release, toggle fires once per press`() {
        val events = runTriggers(hold = listOf(ctrl, space), toggle = listOf(ctrl, shift)) {
            press(ctrl)
            press(space)
            press(space) // auto-repeat
            release(space)
            release(ctrl)
            // Ctrl and shift pressed in turn complete the toggle combination, and releasing them
            // adds no further event.
            press(ctrl, shift)
            release(shift, ctrl)
        }
        assertEquals(listOf(TriggerEvent.START, TriggerEvent.STOP, TriggerEvent.TOGGLE), events)
    }

    @Test
    fun `with one combination for both, a tap latches recording and the next press stops it`() {
        val combo = intArrayOf(ctrl, shift, space)
        val events = runTriggers(hold = combo.toList(), toggle = combo.toList()) {
            // A 100 ms tap emits START and keeps recording; the press at 5_000 emits STOP and its
            // release nothing; the 1_000 ms press then gives START and STOP.
            now = 0
            press(*combo)
            now = 100
            release(*combo)
            now = 5_000
            press(*combo)
            release(*combo)
            // A long press is a hold: it stops on release.
            now = 10_000
            press(*combo)
            now = 11_000
            release(*combo)
        }
        assertEquals(listOf(TriggerEvent.START, TriggerEvent.STOP, TriggerEvent.START, TriggerEvent.STOP), events)
    }
}
