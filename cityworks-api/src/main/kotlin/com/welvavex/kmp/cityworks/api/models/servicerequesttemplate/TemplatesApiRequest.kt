/*
 * Serializable holder of two optional flags, both null unless set.
 */
package com.welvavex.kmp.cityworks.api.models.servicerequesttemplate

import kotlinx.serialization.Serializable

@Serializable
data class TemplatesApiRequest(
    var canCreate: Boolean? = null,
    var includeInactive: Boolean? = null
)
