package com.welvavex.kmp.cityworks.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents an API response carrying its payload in [value].
 *
 *This class extends [BaseApiResponse] abstract class.
 */
@Serializable
class ApiResponse<T> : BaseApiResponse() {
    /**
     * Maps the capitalized "Value" key; stays null when the key is absent.
     */
    @SerialName("Value")
    var value: T? = null
}
