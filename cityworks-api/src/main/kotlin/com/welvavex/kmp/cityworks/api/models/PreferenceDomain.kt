package com.welvavex.kmp.cityworks.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A domain with the preferences that the designer defines for it.
 */
@Serializable
data class PreferenceDomain(
    @SerialName("DomainId")
    var domainId: Int? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("Preferences")
    var preferences: List<Preference>? = null,
)
