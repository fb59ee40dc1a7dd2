/*
 * Carries optional user preference request fields for kotlinx serialization, each defaulting to
 * null.
 */
package com.welvavex.kmp.cityworks.api.models.preferences

import kotlinx.serialization.Serializable

/**
 * Only employeeSid and preferenceNames are var, so they can change after construction.
 */
@Serializable
data class UserApiRequest(
    val categories: List<String>? = null,
    val domainId: Int? = null,
    var employeeSid: Int? = null,
    var preferenceNames: List<String>? = null
)
