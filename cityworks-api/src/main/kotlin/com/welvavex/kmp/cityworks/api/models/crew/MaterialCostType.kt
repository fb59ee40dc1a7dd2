package com.welvavex.kmp.cityworks.api.models.crew

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An enum for possible MaterialCostTypes, serialized as their numeric codes:
 * 1	Average
 * 2	Current
 * 3	FIFO
 * 4	LIFO
 * 5	Serial
 */
@Serializable
enum class MaterialCostType {
    /**
     * Codes are the wire values; renaming constants keeps decoding intact, but changing codes
     * breaks it.
     */
    @SerialName("1")
    AVERAGE,
    @SerialName("2")
    CURRENT,
    @SerialName("3")
    FIFO,
    @SerialName("4")
    LIFO,
    @SerialName("5")
    SERIAL
}
