package com.almefen.flow.core.domain.utils

import com.almefen.flow.core.domain.platform.PlatformType

/**
 * Hotkeys are lists of native key codes (the global key hook's codes; -1000 stands for Fn).
 * They are stored as text, e.g. [29, 3675, 57] as "29,3675,57".
 */
object KeyCodeUtils {
    private const val SEPARATOR = ","

    fun serialize(keys: List<Int>): String = keys.joinToString(SEPARATOR)

    /** Pieces that are not numbers are skipped; blank text gives an empty list. */
    fun deserialize(text: String): List<Int> =
        text.split(SEPARATOR).mapNotNull { it.trim().toIntOrNull() }

    /** A label for one key as shown on the given platform's keyboard. */
    fun getText(code: Int, platformType: PlatformType): String {
        val mac = platformType == PlatformType.MacOS
        return when (code) {
            -1000 -> "Fn"
            29, 3613 -> if (mac) "⌃ Control" else "Ctrl"
            42, 54 -> if (mac) "⇧ Shift" else "Shift"
            56, 3640 -> if (mac) "⌥ Option" else "Alt"
            3675, 3676 -> when (platformType) {
                PlatformType.MacOS -> "⌘ Cmd"
                PlatformType.Windows -> "Win"
                else -> "Super"
            }
            57 -> "Space"
            28 -> "Enter"
            15 -> "Tab"
            1 -> "Esc"
            14 -> "Backspace"
            58 -> "Caps Lock"
            in 59..68 -> "F${code - 58}"
            87 -> "F11"
            88 -> "F12"
            else -> LETTERS_AND_DIGITS[code] ?: "Key $code"
        }
    }

    private val LETTERS_AND_DIGITS: Map<Int, String> = buildMap {
        "1234567890".forEachIndexed { i, c -> put(2 + i, c.toString()) }
        "QWERTYUIOP".forEachIndexed { i, c -> put(16 + i, c.toString()) }
        "ASDFGHJKL".forEachIndexed { i, c -> put(30 + i, c.toString()) }
        "ZXCVBNM".forEachIndexed { i, c -> put(44 + i, c.toString()) }
    }
}
