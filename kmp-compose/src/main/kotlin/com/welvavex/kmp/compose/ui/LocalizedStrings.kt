/*
 * Reads the JVM default locale's language code for LocalizedString's choices.
 */
package com.welvavex.kmp.compose.ui

import java.util.Locale

fun getLanguageCode(): String? {
    val locale = Locale.getDefault()
    return locale.language
}
