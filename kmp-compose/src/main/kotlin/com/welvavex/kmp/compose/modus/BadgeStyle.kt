package com.welvavex.kmp.compose.modus

/**
 * Each value needs a branch in both when expressions of ModusBadgeOld.
 */
enum class BadgeStyle {
    PRIMARY, // Primary brand background color
    SECONDARY, // Secondary brand background color
    TERTIARY,
    SUCCESS, // Used to indicate success
    WARNING, // Used to indicate warning
    ERROR, // Used to indicate error
}
