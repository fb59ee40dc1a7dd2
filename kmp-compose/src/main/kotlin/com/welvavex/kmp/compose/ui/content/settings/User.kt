package com.welvavex.kmp.compose.ui.content.settings

data class User(
    val username: String,
    val organisation: String
) {
    val initials: String
        get() {
            if (username.isBlank()) return ""
            return if (username.trim().contains(" ")) {
                // First letter of the first word plus first letter of the last word
                username.replace("""^\s*(\S).*\s(\S)\S*\s*$""".toRegex(), "$1$2").uppercase()
            } else {
                // Single word: first two characters, e.g. "anna" gives "AN"; a one-letter name
                // gives one letter.
                username.take(2).uppercase()
            }
        }
}
