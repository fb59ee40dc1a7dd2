package com.almefen.flow.core.presentation.platform.input

import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.platform.PlatformProvider
import com.almefen.flow.core.domain.platform.PlatformType
import com.sun.jna.platform.win32.User32
import java.awt.GraphicsEnvironment
import java.awt.Robot
import java.awt.Toolkit
import java.awt.datatransfer.Clipboard
import java.awt.datatransfer.StringSelection
import java.awt.datatransfer.Transferable
import java.awt.event.KeyEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Puts text into whatever input field has the focus in the front application. */
interface ActiveInputHandler {
    suspend fun paste(text: String)

    /** Copies [text] to the clipboard without pasting it. */
    fun copy(text: String)

    /** The name of the application in front, or null when it is not known. */
    suspend fun getFrontmostApp(): String? = null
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

    /**
     * The JVM sees only this program's windows, so the front application is asked of the system:
     * System Events on macOS, the foreground window's title on Windows, the X11 active window elsewhere.
     */
    override suspend fun getFrontmostApp(): String? = withContext(Dispatchers.IO) {
        runCatching {
            when (platformProvider.platformType) {
                PlatformType.MacOS -> run(
                    "osascript", "-e",
                    "tell application \"System Events\" to get name of first application process whose frontmost is true",
                )
                PlatformType.Windows -> User32.INSTANCE.GetForegroundWindow()?.let { window ->
                    CharArray(512).let { title -> String(title, 0, User32.INSTANCE.GetWindowText(window, title, title.size)) }
                }
                else -> run("xprop", "-root", "_NET_ACTIVE_WINDOW")?.substringAfter("# ", "")?.takeIf { it.startsWith("0x") }
                    ?.let { id -> run("xprop", "-id", id, "WM_CLASS", "_NET_WM_NAME") }
                    ?.lines()?.joinToString(" ") { it.substringAfter(" = ", "").replace("\"", "") }
            }
        }.getOrNull()?.trim()?.takeIf { it.isNotEmpty() }
    }

    /** Runs [command] and returns what it printed, or null when it failed. */
    private fun run(vararg command: String): String? {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        return output.takeIf { process.waitFor() == 0 }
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
