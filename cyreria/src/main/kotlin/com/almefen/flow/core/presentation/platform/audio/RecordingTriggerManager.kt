/*
 * Feeds events from one platform key source through a small state machine and emits TriggerEvents
 * on a shared flow. startTriggerEvents starts a single collector that runs onKey for each event,
 * while startKeyEvents and stopKeyEvents switch the source itself, so triggers appear only after
 * both have been started. Combinations can be registered at any time, and the pressed set and the
 * hold flags are changed only under the lock on pressed.
 */
package com.almefen.flow.core.presentation.platform.audio

import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.mode.OperationModeSwitcher
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.features.root.coordinator.TriggerEvent
import com.almefen.flow.core.presentation.platform.keyboard.KeyEvent
import com.almefen.flow.core.presentation.platform.keyboard.KeyEventSourceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/** Turns global key presses into recording triggers (hold to talk, toggle on/off). */
interface RecordingTriggerManager {
    val triggerEvents: Flow<TriggerEvent>

    /** Every raw key event while key events run (used to record a new hotkey). */
    val keyEvents: Flow<KeyEvent>

    fun registerHoldKeys(keys: List<Int>)

    fun registerToggleKeys(keys: List<Int>)

    fun startTriggerEvents()

    fun startKeyEvents()

    fun stopKeyEvents()

    fun cleanup()
}

/**
 * Hold keys: START when the whole combination is down, STOP when one of its keys goes up. Toggle
 * keys: TOGGLE each time the combination completes. When both combinations are the same, a short
 * tap (under [tapMillis]) latches recording on and the next press stops it; a long press is a hold.
 */
class DefaultRecordingTriggerManager(
    keyEventSourceFactory: KeyEventSourceFactory,
    errorHandlingFactory: ErrorHandlingFactory,
    coroutineContextProvider: CoroutineContextProvider,
    private val modeSwitcher: OperationModeSwitcher,
    private val clock: () -> Long = System::currentTimeMillis,
    private val tapMillis: Long = TAP_MILLIS,
) : RecordingTriggerManager {
    private val scope = CoroutineScope(coroutineContextProvider.default + SupervisorJob())
    private val errorHandler = errorHandlingFactory.handler()
    private val source = keyEventSourceFactory.create()

    /**
     * tryEmit never suspends. When 16 triggers are already waiting for slow collectors, it returns
     * false and the trigger is lost.
     */
    private val _triggerEvents = MutableSharedFlow<TriggerEvent>(extraBufferCapacity = 16)
    override val triggerEvents: SharedFlow<TriggerEvent> = _triggerEvents.asSharedFlow()
    override val keyEvents: Flow<KeyEvent> = source.events

    /**
     * Volatile, so a combination registered on another thread is seen by the collector; each
     * registration replaces the whole set.
     */
    @Volatile private var holdKeys: Set<Int> = emptySet()
    @Volatile private var toggleKeys: Set<Int> = emptySet()
    /**
     * Key codes currently down. This set is guarded by synchronized(pressed) together with the
     * flags below.
     */
    private val pressed = mutableSetOf<Int>()
    private var holding = false
    private var holdStartedAt = 0L
    /**
     * latched means a same-combination tap turned recording on, so the next full press stops it.
     * stopOnRelease set to false makes the release after that stop emit nothing.
     */
    private var latched = false
    private var stopOnRelease = true
    private var triggerJob: Job? = null

    override fun registerHoldKeys(keys: List<Int>) {
        holdKeys = keys.toSet()
    }

    override fun registerToggleKeys(keys: List<Int>) {
        toggleKeys = keys.toSet()
    }

    override fun startTriggerEvents() {
        // Repeated calls keep the one running collector.
        if (triggerJob?.isActive == true) return
        triggerJob = scope.launch(errorHandler) {
            source.events.collect { onKey(it) }
        }
    }

    override fun startKeyEvents() = source.start()

    override fun stopKeyEvents() {
        source.stop()
        // Keys held when events stop are forgotten and any hold ends silently, but latched is
        // kept.
        synchronized(pressed) {
            pressed.clear()
            holding = false
        }
    }

    internal fun onKey(event: KeyEvent) {
        val trigger = synchronized(pressed) {
            if (event.pressed) onPressed(event.code) else onReleased(event.code)
        }
        // The trigger is emitted outside the lock.
        trigger?.let { _triggerEvents.tryEmit(it) }
    }

    private fun onPressed(code: Int): TriggerEvent? {
        // Auto-repeat sends the same key again while it is held; only a new key counts.
        if (!pressed.add(code)) return null
        // This is true only when both sets are non-empty and equal.
        val sameCombination = holdKeys.isNotEmpty() && holdKeys == toggleKeys
        return when {
            // Only the press that completes the combination triggers. With hold keys {A, B}, A
            // down gives nothing and then B down gives START.
            holdKeys.isNotEmpty() && code in holdKeys && pressed.containsAll(holdKeys) -> {
                // This press stops a latched recording. Clearing stopOnRelease keeps its release
                // from sending a second STOP or latching again.
                if (sameCombination && latched) {
                    latched = false
                    stopOnRelease = false
                    holding = true
                    TriggerEvent.STOP
                } else {
                    holding = true
                    stopOnRelease = true
                    // This time is the start point for the tap test on release.
                    holdStartedAt = clock()
                    TriggerEvent.START
                }
            }
            // Hold keys are checked first, so when both combinations are equal a press never
            // reaches TOGGLE.
            toggleKeys.isNotEmpty() && code in toggleKeys && pressed.containsAll(toggleKeys) -> TriggerEvent.TOGGLE
            else -> null
        }
    }

    private fun onReleased(code: Int): TriggerEvent? {
        pressed.remove(code)
        // A release matters only while holding and only for a hold key; releasing any one key of
        // the combination ends the hold.
        if (!holding || code !in holdKeys) return null
        holding = false
        if (!stopOnRelease) return null
        val sameCombination = holdKeys == toggleKeys
        // With tapMillis 300, a same-combination press at 1000 released at 1200 latches without
        // STOP, while a release at 1400 sends STOP. Different combinations always send STOP.
        if (sameCombination && clock() - holdStartedAt < tapMillis) {
            latched = true
            return null
        }
        return TriggerEvent.STOP
    }

    override fun cleanup() {
        // Also cancels the collector and clears latched, so a later startTriggerEvents begins
        // afresh.
        stopKeyEvents()
        triggerJob = null
        latched = false
        scope.coroutineContext.cancelChildren()
    }

    companion object {
        const val TAP_MILLIS = 300L
    }
}
