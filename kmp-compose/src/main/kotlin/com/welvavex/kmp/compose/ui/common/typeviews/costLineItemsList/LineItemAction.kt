/*
 * Lists the actions a cost line item offers, each with an id, a localized title and an icon.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.ImageResource

enum class LineItemAction(val id:Int, val title: String, val icon: ImageResource) {
    Edit(0, text(SharedRes.strings.edit), SharedRes.images.ic_edit),
    Delete(1, text(SharedRes.strings.delete), SharedRes.images.delete_outline);

    companion object {
        /**
         * Any id with no matching entry, such as 5, falls back to Edit instead of throwing.
         */
        fun from(id: Int): LineItemAction = entries.firstOrNull { it.id == id } ?: Edit
    }
}
