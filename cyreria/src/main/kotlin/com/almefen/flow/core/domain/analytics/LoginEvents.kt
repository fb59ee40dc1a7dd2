/*
 * Defines login analytics events whose method and error parameters come from enums with explicit
 * value strings. This lets constant names change without changing what is sent.
 */
package com.almefen.flow.core.domain.analytics

enum class AuthMethod(val value: String) {
    EMAIL("email"),
    EMAIL_OTP("email_otp"),
    GOOGLE("google"),
    LOGIN_LINK("login_link"),
}

enum class LoginError(val value: String) {
    NETWORK_ERROR("network_error"),
    UNKNOWN("unknown"),
}

class LoginAttempted(method: AuthMethod, screenContext: String) : AnalyticsEvent(
    name = "login_attempted",
    params = mapOf("method" to method.value, "screen_context" to screenContext),
)

class LoginSucceeded(method: AuthMethod, isNewUser: Boolean, screenContext: String) : AnalyticsEvent(
    name = "login_succeeded",
    params = mapOf("method" to method.value, "is_new_user" to isNewUser, "screen_context" to screenContext),
)

/**
 * error_message is sent exactly as given, alongside the coarse error_type taken from LoginError.
 */
class LoginFailed(method: AuthMethod, errorType: LoginError, errorMessage: String, screenContext: String) : AnalyticsEvent(
    name = "login_failed",
    params = mapOf(
        "method" to method.value,
        "error_type" to errorType.value,
        "error_message" to errorMessage,
        "screen_context" to screenContext,
    ),
)
