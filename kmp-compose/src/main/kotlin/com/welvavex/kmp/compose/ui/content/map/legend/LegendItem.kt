/*
 * Defines a legend entry with a name and sort order, where subclasses supply an id and a
 * suspending image loader.
 */
package com.welvavex.kmp.compose.ui.content.map.legend

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.kmp.core.DataResult

abstract class LegendItem(val name: String, val sortOrder: Int)
{
    abstract val id: String
    abstract suspend fun getImageBitmap( density: Float, width: Float, height:Float ) : DataResult<ImageBitmap?>
}
