/*
 * Holds integer ids that kotlinx.serialization encodes as a list under the property name
 * requestIds.
 */
package com.welvavex.kmp.cityworks.api.models.servicerequest

import kotlinx.serialization.Serializable

@Serializable
data class ByIdsApiRequest(val requestIds: List<Int>)
