/*
 * The two session states sent to listeners: signed in with the account's info, or signed out.
 */
package com.almefen.flow.core.domain.auth.events

import com.almefen.flow.core.domain.auth.entities.UserInfo

sealed interface AuthEvent {
    data class SignedIn(val userInfo: UserInfo) : AuthEvent

    data object SignedOut : AuthEvent
}
