package com.welvavex.kmp.compose.ui.content.login

/**
 * SSO identity provider id and name used in the login flow
 */
data class SSOModelData(val idpID: Long, val ssoProviderName: String)
