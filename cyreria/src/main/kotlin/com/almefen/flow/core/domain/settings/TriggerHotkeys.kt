package com.almefen.flow.core.domain.settings

/**
 * The key combinations that start dictation, as key codes; null when the user chose none, in
 * which case the platform defaults apply.
 */
data class TriggerHotkeys(
    val toggleHotkeys: List<Int>?,
    val holdHotkeys: List<Int>?,
    val defaultToggleHotkeys: List<Int> = emptyList(),
    val defaultHoldHotkeys: List<Int> = emptyList(),
)
