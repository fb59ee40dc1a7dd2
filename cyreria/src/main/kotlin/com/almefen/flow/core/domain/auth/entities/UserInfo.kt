/*
 * Holds a user's id and an email that may be null.
 */
package com.almefen.flow.core.domain.auth.entities

data class UserInfo(
    val id: String,
    val email: String?
)
