/*
 * Holds an authentication outcome; message defaults to empty and data to null.
 */
package com.welvavex.kmp.oauth.authorizationgrant

data class AuthenticationResponse(
    val status: AuthenticationStatus,
    val message: String = "",
    val data: Map<String, String>? = null,
)
