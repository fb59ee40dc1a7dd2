/*
 * Serializable request holding an optional list of domain ids and an include-inactive flag, both
 * defaulting to null.
 */
package com.welvavex.kmp.cityworks.api.models.projects

import kotlinx.serialization.Serializable

@Serializable
data class QuickViewApiRequest(
  var domainIds: MutableList<Int>? = null,
  var includeInactive: Boolean? = null,
)
