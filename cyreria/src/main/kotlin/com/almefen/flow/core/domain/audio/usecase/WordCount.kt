package com.almefen.flow.core.domain.audio.usecase

private val WHITESPACE = Regex("\\s+")

/** Words in [text], counted as runs of characters between white space. */
internal fun countWords(text: String?): Int =
    text?.trim()?.takeIf { it.isNotEmpty() }?.split(WHITESPACE)?.size ?: 0
