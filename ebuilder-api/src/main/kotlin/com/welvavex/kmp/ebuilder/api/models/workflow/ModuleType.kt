/*
 * Lists module kinds whose numeric codes are their declaration ordinals, from NONE at 0 to
 * PROCESS_COMMENT at 4.
 */
package com.welvavex.kmp.ebuilder.api.models.workflow

import com.welvavex.kmp.ebuilder.api.deserializers.ModuleTypeSerializer
import kotlinx.serialization.Serializable

@Serializable(with = ModuleTypeSerializer::class)
enum class ModuleType {
    NONE,
    FORM,
    PROCESS,
    FORM_COMMENT,
    PROCESS_COMMENT;

    companion object {
        /**
         * Numbers outside 0 to 4, such as 5, return null.
         */
        fun fromInt(value: Int): ModuleType? = ModuleType.entries.firstOrNull { it.ordinal == value }
    }
}
