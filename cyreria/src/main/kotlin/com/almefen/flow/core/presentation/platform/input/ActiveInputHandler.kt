package com.almefen.flow.core.presentation.platform.input

import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.platform.PlatformType
import java.awt.GraphicsEnvironment
import java.awt.Robot
import java.awt.Toolkit
import java.awt.datatransfer.Clipboard
import java.awt.datatransfer.StringSelection
import java.awt.datatransfer.Transferable
import java.awt.event.KeyEvent

/** Puts text into whatever input field has the focus in the front application. */
interface ActiveInputHandler {
    suspend fun paste(text: String)

    /** Copies [text] to the clipboard without pasting it. */
    fun copy(text: String)
}

/**
 * Paste through the clipboard: the text replaces the clipboard, java.awt.Robot presses the
 * platform's paste shortcut (Cmd+V on macOS, Ctrl+V elsewhere) in the front application, and the
 * previous clipboard content is put back.
 */
class DesktopActiveInputHandler(
    private val platformProvider: PlatformProvider,
) : ActiveInputHandler, Loggeable {
    private val clipboard: Clipboard? by lazy {
        if (GraphicsEnvironment.isHeadless()) null else Toolkit.getDefaultToolkit().systemClipboard
    }
    private val robot: Robot? by lazy {
        if (GraphicsEnvironment.isHeadless()) null else runCatching { Robot() }.getOrNull()
    }

    override fun copy(text: String) {
        clipboard?.setContents(StringSelection(text), null)
    }

    override suspend fun paste(text: String) {
        val board = clipboard ?: return warn { "No clipboard: cannot paste" }
        val previous: Transferable? = runCatching { board.getContents(null) }.getOrNull()
        board.setContents(StringSelection(text), null)
        val keyRobot = robot ?: return warn { "No input robot: the text stays on the clipboard" }
        val modifier = if (platformProvider.platformType == PlatformType.MacOS) KeyEvent.VK_META else KeyEvent.VK_CONTROL
        keyRobot.keyPress(modifier)
        keyRobot.keyPress(KeyEvent.VK_V)
        keyRobot.keyRelease(KeyEvent.VK_V)
        keyRobot.keyRelease(modifier)
        // The target application reads the clipboard asynchronously; give it time before restoring.
        kotlinx.coroutines.delay(RESTORE_DELAY_MS)
        if (previous != null) runCatching { board.setContents(previous, null) }
    }

    private companion object {
        const val RESTORE_DELAY_MS = 250L
    }
}

/**
 * Pastes dictated text as one clipboard paste, so characters such as "@" or "#" reach the target
 * as text and do not open the target's mention or tag pickers the way typed keys would.
 */
class AtMentionPasteHandler(
    private val activeInputHandler: ActiveInputHandler,
) {
    suspend fun paste(text: String) {
        if (text.isBlank()) return
        activeInputHandler.paste(text)
    }
}
