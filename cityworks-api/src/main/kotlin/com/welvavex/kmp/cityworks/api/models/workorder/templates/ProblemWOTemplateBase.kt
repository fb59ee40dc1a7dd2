/*
 * Models a problem's link to a work order template, serialized with PascalCase JSON keys.
 */
package com.welvavex.kmp.cityworks.api.models.workorder.templates

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field is nullable with a null default, so keys absent from input decode as null instead of
 * failing.
 */
@Serializable
data class ProblemWOTemplateBase(
    @SerialName("ApplyToEntity")
    var applyToEntity: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("ProblemSid")
    var problemSid: Int? = null,
    @SerialName("WOTemplateId")
    var woTemplateId: String? = null
)
