package com.almefen.flow.core.domain.language.model

/**
 * A spoken language: ISO 639-1 [code] (e.g. "en"), English [name] and a [flag] emoji for lists.
 */
data class Language(
    val code: String,
    val name: String,
    val flag: String = "",
)
