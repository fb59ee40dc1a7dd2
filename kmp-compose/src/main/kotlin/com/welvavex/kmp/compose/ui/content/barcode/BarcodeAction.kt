/*
 * Defines the single barcode action with its title string and icon resources, and maps a stored
 * integer id back to an action.
 */
package com.welvavex.kmp.compose.ui.content.barcode

import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.StringResource

enum class BarcodeAction(val id: Int) {
    BARCODE(id = 1);

    fun title(): StringResource {
        return when (this) {
            BARCODE -> SharedRes.strings.document_upload_camera
        }
    }

    fun imageResource(): ImageResource {
        return when (this) {
            BARCODE -> SharedRes.images.ic_barcode
        }
    }

    companion object {
        /**
         * Any id that matches no entry, such as 0 or 2, falls back to BARCODE instead of failing.
         */
        fun from(value: Int): BarcodeAction =
            entries.firstOrNull { it.id == value } ?: BARCODE
    }
}
