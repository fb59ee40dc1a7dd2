/*
 * Serializable request model holding an optional list of inspection IDs.
 */
package com.welvavex.kmp.cityworks.api.models.security

import kotlinx.serialization.Serializable

/**
 * The ID list defaults to null, so the class can be created without arguments.
 */
@Serializable
data class InspectionsApiRequest (
    var inspectionIds : List<Int>? = null,
)
