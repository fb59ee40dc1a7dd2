/*
 * Defines the string tags for the login screen's fields, buttons, prompts and scroll view, and
 * shares one set through a static composition local so composables can read them.
 */
package com.welvavex.kmp.compose.ui.content.login

/**
 * Each default equals its property name, except loginScrollView, whose tag is "scrollView".
 */
data class LoginViewTestTags
(
    val orgField: String = "orgField",
    val nextButton: String = "nextButton",
    val username: String = "username",
    val password: String = "password",
    val signInButton: String = "signInButton",
    val settingsButton: String = "settingsButton",
    val changeOrgButton: String = "changeOrgButton",
    val logoutButton: String = "logoutButton",
    val ssoSignInButton: String = "ssoSignInButton",
    val validationPrompt: String = "validationPrompt",
    val successPrompt: String = "successPrompt",
    val loginScrollView: String = "scrollView"
)

/** The test tags of the login view, provided by LoginContent to everything below it. */
val LocalLoginViewTestTag = androidx.compose.runtime.staticCompositionLocalOf { LoginViewTestTags() }
