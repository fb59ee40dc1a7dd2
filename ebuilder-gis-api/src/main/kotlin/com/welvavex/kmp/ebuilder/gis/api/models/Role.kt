/*
 * Serializable role made of an identifier and a name, nested in MapConfig's roles list.
 */
package com.welvavex.kmp.ebuilder.gis.api.models

import kotlinx.serialization.Serializable

@Serializable
data class Role(
    val roleId: String,
    val roleName: String
)
