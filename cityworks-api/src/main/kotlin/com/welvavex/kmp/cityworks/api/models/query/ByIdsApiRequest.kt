/*
 * Serializable request holding an optional list of query ids and an include-query flag, both
 * defaulting to null.
 */
package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.Serializable

@Serializable
data class ByIdsApiRequest(
  var includeQuery: Boolean? = null,
  var queryIds: MutableList<Int>? = null,
)
