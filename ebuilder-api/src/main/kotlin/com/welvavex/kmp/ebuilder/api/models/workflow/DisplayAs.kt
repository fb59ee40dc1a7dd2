package com.welvavex.kmp.ebuilder.api.models.workflow

import com.welvavex.kmp.ebuilder.api.deserializers.DisplayAsSerializer
import kotlinx.serialization.Serializable

/**
 * How a workflow field's choices are presented; travels as its ordinal (see [DisplayAsSerializer]).
 */
@Serializable(with = DisplayAsSerializer::class)
enum class DisplayAs {
    DEFAULT,
    DROP_DOWN,
    LIST;

    fun toInt() = ordinal

    companion object {
        /**
         * Returns null for a code that no entry holds.
         */
        fun fromInt(value: Int): DisplayAs? = entries.getOrNull(value)
    }
}
