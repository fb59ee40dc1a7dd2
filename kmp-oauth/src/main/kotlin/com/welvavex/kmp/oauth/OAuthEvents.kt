/*
 * Sealed set of OAuth events, so a when over it needs no else branch.
 */
package com.welvavex.kmp.oauth

sealed class OAuthEvents {
    data object LoginCancelledByUser : OAuthEvents()
    data object RefreshTokenSuccess : OAuthEvents()
    data object RefreshTokenFailed : OAuthEvents()
    /**
     * The only event that carries a value.
     */
    data class PerformLogOut(val isTimeOut: Boolean) : OAuthEvents()
    data object AuthenticationInProgress : OAuthEvents()
}
