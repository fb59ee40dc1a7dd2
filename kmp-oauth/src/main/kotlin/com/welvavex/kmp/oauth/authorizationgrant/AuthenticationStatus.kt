package com.welvavex.kmp.oauth.authorizationgrant

/**
 * Represents the status of an authentication operation.
 */
enum class AuthenticationStatus {
    /** Authentication completed successfully. */
    SUCCESS,

    /** Authentication failed. */
    FAILURE,

    /** Authentication was cancelled. */
    CANCELLED,
}
