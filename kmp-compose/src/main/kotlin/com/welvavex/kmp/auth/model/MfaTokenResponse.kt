package com.welvavex.kmp.auth.model

/** The answer to a sign-in that needs a second factor: the token to present with the code, and the user's authenticators. */
data class MfaTokenResponse(
    val mfaToken: String,
    val authenticators: List<String> = emptyList(),
)
