/*
 * Serializable token response: the token and its expiry, both kept as strings.
 */
package com.welvavex.kmp.oauth

import kotlinx.serialization.Serializable

@Serializable
data class GenericTokenInfo(
  val token: String,
  val expires: String
)
