/*
 * Turns the login screen's attempts, successes and failures into analytics events and hands each
 * one to the injected dispatcher. Every event carries the same screen context string, so all three
 * are tagged with one label.
 */
package com.almefen.flow.core.presentation.features.login

import com.almefen.flow.core.domain.analytics.AnalyticsEventDispatcher
import com.almefen.flow.core.domain.analytics.AuthMethod
import com.almefen.flow.core.domain.analytics.LoginAttempted
import com.almefen.flow.core.domain.analytics.LoginError
import com.almefen.flow.core.domain.analytics.LoginFailed
import com.almefen.flow.core.domain.analytics.LoginSucceeded
import com.almefen.flow.core.domain.values.AppError
import com.almefen.flow.core.domain.values.NetworkError

import org.koin.core.annotation.Factory

/**
 * Tracker responsible for analytics on the Login screen.
 */
@Factory
class LoginTracker(
    private val analyticsDispatcher: AnalyticsEventDispatcher,
) {
    fun trackLoginAttempt(method: AuthMethod) {
        analyticsDispatcher.trackEvent(
            LoginAttempted(method = method, screenContext = SCREEN_CONTEXT)
        )
    }

    fun trackLoginSuccess(method: AuthMethod, isNewUser: Boolean) {
        analyticsDispatcher.trackEvent(
            LoginSucceeded(
                method = method,
                isNewUser = isNewUser,
                screenContext = SCREEN_CONTEXT
            )
        )
    }

    /**
     * Failures are reduced to two categories: a NetworkError maps to NETWORK_ERROR and any other
     * AppError maps to UNKNOWN, while the error's own message is passed along unchanged.
     */
    fun trackLoginFailure(method: AuthMethod, error: AppError) {
        analyticsDispatcher.trackEvent(
            LoginFailed(
                method = method,
                errorType = if (error is NetworkError) LoginError.NETWORK_ERROR else LoginError.UNKNOWN,
                errorMessage = error.message,
                screenContext = SCREEN_CONTEXT
            )
        )
    }


    companion object {
        /**
         * Shared by all three events, so changing it relabels every login event at once.
         */
        private const val SCREEN_CONTEXT = "login"
    }
}
