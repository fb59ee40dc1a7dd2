/*
 * Ties a set of feature coordinators into one start and stop cycle for the app and turns their
 * outputs into app-level effects. initialize() sends Initialize to each coordinator, then launches
 * one coroutine that starts eight observers. Auth effects turn transcript hotkeys on or off, and
 * message and window effects are re-emitted on effects. Transcript effects open a permission
 * deeplink, while transcript state and the stored config drive the bubble overlay, whose calls are
 * moved onto the main context. cleanup() is gated by the same atomic flag as initialize(), so the
 * two only take effect when called alternately.
 */
package com.almefen.flow.core.presentation.coordinator

import com.almefen.flow.core.domain.config.usecase.GetLocalConfigUseCase
import com.almefen.flow.core.domain.config.usecase.UpdateLocalConfigUseCase
import com.almefen.flow.core.domain.coroutines.CoroutineContextProvider
import com.almefen.flow.core.domain.deeplinks.DeepLink
import com.almefen.flow.core.domain.deeplinks.DeeplinkLauncher
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.events.LocalConfigUpdated
import com.almefen.flow.core.domain.events.StartOnboardingTest
import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.utils.debounceLeading
import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.presentation.features.bubble.BubbleOverlayEvent
import com.almefen.flow.core.presentation.features.bubble.BubbleOverlayState
import com.almefen.flow.core.presentation.features.root.coordinator.AnalyticsCoordinator
import com.almefen.flow.core.presentation.features.root.coordinator.AuthCoordinator
import com.almefen.flow.core.presentation.features.root.coordinator.MessageCoordinator
import com.almefen.flow.core.presentation.features.root.coordinator.MessageEffect
import com.almefen.flow.core.presentation.features.root.coordinator.MessageEvent
import com.almefen.flow.core.presentation.features.root.coordinator.ThemeCoordinator
import com.almefen.flow.core.presentation.features.root.coordinator.ThemeEvent
import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptCoordinator
import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptEffect
import com.almefen.flow.core.presentation.features.root.coordinator.TranscriptEvent
import com.almefen.flow.core.presentation.features.root.coordinator.WindowCoordinator
import com.almefen.flow.core.presentation.features.root.coordinator.WindowEffect
import com.almefen.flow.core.presentation.features.root.coordinator.WindowEvent
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

/**
 * Manages the overall application lifecycle using coordinators
 * Provides a single point of initialization for all app functionality
 */
class AppLifecycleManager(
    private val analyticsCoordinator: AnalyticsCoordinator,
    private val authCoordinator: AuthCoordinator,
    private val messageCoordinator: MessageCoordinator,
    private val transcriptCoordinator: TranscriptCoordinator,
    private val themeCoordinator: ThemeCoordinator,
    private val bubbleOverlayCoordinator: BubbleOverlayCoordinator,
    private val deeplinkLauncher: DeeplinkLauncher,
    private val windowCoordinator: WindowCoordinator,
    private val getLocalConfigUseCase: GetLocalConfigUseCase,
    private val updateLocalConfigUseCase: UpdateLocalConfigUseCase,
    private val uncaughtExceptionHandler: UncaughtExceptionHandler,
    private val contextProvider: CoroutineContextProvider,
    private val eventBus: EventBus,
) : Loggeable {

    /**
     * Because of the SupervisorJob, a failure in the coroutine launched by initialize() does not
     * cancel the scope, so a later initialize() can still launch into it.
     */
    private val scope = CoroutineScope(contextProvider.io + SupervisorJob())

    /**
     * With no replay, collectors see only effects emitted after they subscribe, and with no
     * subscribers an emitted effect is dropped. The 64 extra slots let emit return at once until
     * 64 effects are waiting on a slow collector; after that, emit suspends.
     */
    private val _effects = MutableSharedFlow<Effect>(
        replay = 0,
        extraBufferCapacity = 64,
    )
    val effects: SharedFlow<Effect> = _effects.asSharedFlow()

    /**
     * Runs at construction, so uncaught exceptions are routed to analytics even before
     * initialize() is called.
     */
    init {
        setupUncaughtExceptionHandler()
    }

    private val initialized = atomic(false)

    /**
     * Initialize all components
     */
    fun initialize() {
        // Only the call that flips the flag from false to true goes on. Repeated or concurrent
        // calls return without re-sending Initialize until cleanup() resets the flag.
        if (!initialized.compareAndSet(expect = false, update = true)) {
            return
        }

        analyticsCoordinator.onEvent(AnalyticsCoordinator.Event.Initialize)
        authCoordinator.onEvent(AuthCoordinator.Event.Initialize)
        messageCoordinator.onEvent(MessageEvent.Initialize)
        windowCoordinator.onEvent(WindowEvent.Initialize)
        themeCoordinator.onEvent(ThemeEvent.Initialize)
        transcriptCoordinator.onEvent(TranscriptEvent.Initialize)
        bubbleOverlayCoordinator.initialize()

        // Observers start asynchronously on the io context only after every coordinator above has
        // received Initialize. launch returns at once.
        scope.launch { startObserving() }
    }

    fun onDisplayChanged() {
        bubbleOverlayCoordinator.onDisplayChanged()
    }

    /**
     * Clean up all components
     */
    fun cleanup() {
        // A cleanup() before any initialize(), or a second cleanup() in a row, fails the compare
        // and does nothing.
        if (!initialized.compareAndSet(expect = true, update = false)) {
            return
        }

        bubbleOverlayCoordinator.cleanup()
        themeCoordinator.cleanup()
        transcriptCoordinator.cleanup()
        authCoordinator.cleanup()
        messageCoordinator.cleanup()
        windowCoordinator.cleanup()
        analyticsCoordinator.cleanup()
        // Children are cancelled last, after the coordinators are cleaned up, which stops every
        // observer launched in initialize() and keeps the scope usable for a later initialize().
        scope.coroutineContext.cancelChildren()
    }

    /**
     * coroutineScope suspends until all eight observers finish, which for these collectors means
     * until cleanup() cancels them. A failure in one of them cancels its siblings.
     */
    private suspend fun startObserving() {
        coroutineScope {
            launch { observeAuthEffects() }
            launch { observeMessageEffects() }
            launch { observeWindowEffects() }
            launch { observeTranscriptEffects() }
            launch { observeStartOnbaordingTest() }
            launch { observeBubbleState() }
            launch { observeBubbleEvents() }
            launch { observeBubbleEnabled() }
        }
    }

    private suspend fun observeAuthEffects(): Unit = authCoordinator.effect.collect { effect ->
        when (effect) {
            AuthCoordinator.Effect.LoggedIn -> enableHotkeys()
            AuthCoordinator.Effect.LoggedOut -> disableHotkeys()
        }
    }

    /**
     * Hotkeys are enabled only when the config read succeeds and the user is onboarded. A failed
     * read leaves the hotkeys as they were.
     */
    private suspend fun enableHotkeys() {
        val result = getLocalConfigUseCase()
        if (result is Result.Success) {
            val config = result.data
            if (config.onboarded) {
                transcriptCoordinator.onEvent(TranscriptEvent.EnableHotkeys)
            }
        }
    }

    private fun disableHotkeys() {
        transcriptCoordinator.onEvent(TranscriptEvent.DisableHotkeys)
    }

    /**
     * Each notification becomes an ErrorReceived effect. If the effects buffer is full, this
     * collector suspends, which holds back the next message effect.
     */
    private suspend fun observeMessageEffects(): Unit = messageCoordinator.effect.collect { effect ->
        when (effect) {
            is MessageEffect.ShowNotification -> _effects.emit(Effect.ErrorReceived(effect.error))
        }
    }

    private suspend fun observeWindowEffects(): Unit = windowCoordinator.effect.collect { effect ->
        when (effect) {
            WindowEffect.BringToFront -> _effects.emit(Effect.BringToFront)
        }
    }

    private suspend fun observeTranscriptEffects(): Unit = transcriptCoordinator.effect.collect { effect ->
        when (effect) {
            // A missing-permissions effect opens the permission recovery deeplink instead of
            // surfacing an effect.
            TranscriptEffect.MissingPermissions -> deeplinkLauncher.launch(DeepLink.PermissionRecovery)
        }
    }

    /**
     * Every StartOnboardingTest event on the bus is forwarded as exactly one transcript event.
     */
    private suspend fun observeStartOnbaordingTest() = eventBus.events.filterIsInstance<StartOnboardingTest>().collect { transcriptCoordinator.onEvent(TranscriptEvent.StartOnboardingTest) }

    /**
     * Only rewrites the stored config. The overlay is shown or hidden by observeBubbleEnabled when
     * a LocalConfigUpdated event with a changed bubbleEnabled arrives.
     */
    suspend fun setBubbleEnabled(enabled: Boolean) {
        updateLocalConfigUseCase { it.copy(bubbleEnabled = enabled) }
    }

    /**
     * Transcript states that map to an equal overlay state do not call showState again, and each
     * call that does happen runs on the main context.
     */
    private suspend fun observeBubbleState() = transcriptCoordinator.state
            .map(BubbleOverlayState::from)
            .distinctUntilChanged()
            .collect { state ->
                withContext(contextProvider.main) {
                    bubbleOverlayCoordinator.showState(state)
                }
            }

    private suspend fun observeBubbleEvents() = bubbleOverlayCoordinator.events
        .debounceLeading()
        .collect { event ->
            when (event) {
                BubbleOverlayEvent.HandleTap -> transcriptCoordinator.onEvent(TranscriptEvent.ToggleRecording)
                // Dismiss does not hide the overlay directly; it clears bubbleEnabled in the
                // stored config and relies on the config-update path.
                BubbleOverlayEvent.Dismiss -> setBubbleEnabled(false)
                BubbleOverlayEvent.CancelRecording -> transcriptCoordinator.onEvent(TranscriptEvent.CancelRecording)
            }
        }

    /**
     * The stored value is applied first, then later changes. distinctUntilChanged compares updates
     * only with each other, so if the stored value is true and the first update is also true,
     * visibility is applied again. A failed initial read leaves the overlay unchanged until the
     * first update.
     */
    private suspend fun observeBubbleEnabled() {
        val result = getLocalConfigUseCase()
        if (result is Result.Success) {
            applyBubbleVisibility(result.data.bubbleEnabled)
        }
        eventBus.events
            .filterIsInstance<LocalConfigUpdated>()
            .map { it.config.bubbleEnabled }
            .distinctUntilChanged()
            .collect { applyBubbleVisibility(it) }
    }

    /**
     * The overlay is changed on main before the effect is emitted, so a collector of
     * BubbleVisibilityChanged sees the overlay already updated.
     */
    private suspend fun applyBubbleVisibility(enabled: Boolean) {
        withContext(contextProvider.main) {
            bubbleOverlayCoordinator.setVisible(enabled)
        }
        _effects.emit(Effect.BubbleVisibilityChanged(enabled))
    }

    /**
     * Each uncaught throwable is sent to analytics as a crash and then printed to standard error.
     */
    private fun setupUncaughtExceptionHandler() = uncaughtExceptionHandler
        .setUncaughtExceptionHandler { throwable ->
            analyticsCoordinator.onEvent(
                AnalyticsCoordinator.Event.LogCrash(
                    throwable = throwable,
                    reason = "Uncaught exception",
                ),
            )
            throwable.printStackTrace()
        }

    /**
     * The app-level outputs that consumers of effects react to; each one originates in a
     * coordinator effect or a bubble visibility change.
     */
    sealed interface Effect {
        data object BringToFront : Effect

        data class ErrorReceived(val error: AppError) : Effect

        data class BubbleVisibilityChanged(val visible: Boolean) : Effect
    }
}
