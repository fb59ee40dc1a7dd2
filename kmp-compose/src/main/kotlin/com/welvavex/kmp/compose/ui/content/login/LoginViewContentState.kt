package com.welvavex.kmp.compose.ui.content.login

/**
 * Which part of the login flow the login view shows: organisation, sign-in, account choice, the
 * MFA steps and the agreements to accept.
 */
enum class LoginViewContentState {
    InitialView,
    OrganizationView,
    SignInView,
    AccountsView,
    MfaValidationView,
    MfaSetupView,
    AgreementsView,
}
