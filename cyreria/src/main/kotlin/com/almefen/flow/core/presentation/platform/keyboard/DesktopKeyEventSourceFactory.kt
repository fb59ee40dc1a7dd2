package com.almefen.flow.core.presentation.platform.keyboard

import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.platform.PlatformType
import com.almefen.flow.core.domain.settings.TriggerKeyProvider
import com.almefen.flow.core.domain.utils.KeyCodeUtils
import com.github.kwhat.jnativehook.GlobalScreen
import com.github.kwhat.jnativehook.NativeHookException
import com.github.kwhat.jnativehook.keyboard.NativeKeyEvent
import com.github.kwhat.jnativehook.keyboard.NativeKeyListener
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Global key hook through jnativehook; the codes it reports are the VC_* codes the hotkeys store. */
class DesktopKeyEventSourceFactory : KeyEventSourceFactory {
    override fun create(): KeyEventSource = NativeHookKeyEventSource()
}

internal class NativeHookKeyEventSource : KeyEventSource, NativeKeyListener, Loggeable {
    private val _events = MutableSharedFlow<KeyEvent>(extraBufferCapacity = 64)
    override val events: SharedFlow<KeyEvent> = _events.asSharedFlow()
    private var registered = false

    @Synchronized
    override fun start() {
        if (registered) return
        try {
            if (!GlobalScreen.isNativeHookRegistered()) GlobalScreen.registerNativeHook()
            GlobalScreen.addNativeKeyListener(this)
            registered = true
        } catch (e: NativeHookException) {
            warn(e) { "Global key hook unavailable" }
        } catch (e: UnsatisfiedLinkError) {
            warn(e) { "Global key hook library not loaded" }
        }
    }

    /**
     * Only this listener is detached: jnativehook 2.2 delivers no events to a hook registered again
     * after unregisterNativeHook (its event dispatcher is shut down), so signing out and in again
     * would leave the hotkey dead. The hook itself lives until the process exits.
     */
    @Synchronized
    override fun stop() {
        if (!registered) return
        GlobalScreen.removeNativeKeyListener(this)
        registered = false
    }

    override fun nativeKeyPressed(nativeEvent: NativeKeyEvent) {
        _events.tryEmit(KeyEvent(nativeEvent.keyCode, pressed = true))
    }

    override fun nativeKeyReleased(nativeEvent: NativeKeyEvent) {
        _events.tryEmit(KeyEvent(nativeEvent.keyCode, pressed = false))
    }
}

class DesktopKeyNameResolver(
    private val platformProvider: PlatformProvider,
) : KeyNameResolver {
    override fun resolve(keyCode: Int): String = KeyCodeUtils.getText(keyCode, platformProvider.platformType)
}

/**
 * Which keys can take part in a dictation hotkey here: any key the global hook reports with a
 * known code, plus Fn (-1000), which only macOS reports.
 */
class DesktopTriggerKeyProvider(
    private val platformProvider: PlatformProvider,
) : TriggerKeyProvider {
    override fun isSupported(keyCode: Int): Boolean = when (keyCode) {
        FN -> platformProvider.platformType == PlatformType.MacOS
        NativeKeyEvent.VC_UNDEFINED -> false
        else -> keyCode > 0
    }

    private companion object {
        const val FN = -1000
    }
}
