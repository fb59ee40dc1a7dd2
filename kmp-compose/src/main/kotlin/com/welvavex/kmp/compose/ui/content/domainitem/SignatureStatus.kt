/*
 * Enumerates signing states: initiated, viewing or signing complete, timed out, and unknown.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

enum class SignatureStatus {
    Initiated,
    ViewingComplete,
    TimeOut,
    SigningComplete,
    Unknown
}
