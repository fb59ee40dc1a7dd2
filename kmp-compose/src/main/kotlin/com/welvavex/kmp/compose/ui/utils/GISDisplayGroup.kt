/*
 * Declares three constants, one sharing the enum's own name GISDisplayGroup.
 */
package com.welvavex.kmp.compose.ui.utils

enum class GISDisplayGroup {
    GISDisplayGroup,
    AttachmentsDisplayGroup,
    LocationDisplayGroup,
}
