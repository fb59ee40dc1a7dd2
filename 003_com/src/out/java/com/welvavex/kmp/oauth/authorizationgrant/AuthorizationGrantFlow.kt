/*
 * Declares a platform class; each target supplies its own actual implementation.
 */
package com.welvavex.kmp.oauth.authorizationgrant

expect class AuthorizationGrantFlow
