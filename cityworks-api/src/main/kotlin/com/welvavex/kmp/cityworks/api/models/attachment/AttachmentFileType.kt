/*
 * Enumerates attachment kinds; each value serializes as a numeric string, "0" or "1", not its
 * constant name.
 */
package com.welvavex.kmp.cityworks.api.models.attachment

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AttachmentFileType {
    @SerialName("0")
    Attachment,

    @SerialName("1")
    Signature
}
