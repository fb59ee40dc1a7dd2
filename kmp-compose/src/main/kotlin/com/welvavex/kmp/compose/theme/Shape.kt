/*
 * Declares the composition local that carries the theme's shapes, with a default used wherever no
 * provider supplies one.
 */
package com.welvavex.kmp.compose.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.ZeroCornerSize
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp

val LocalModusShapes = staticCompositionLocalOf {
    // Arguments are positional in constructor order: five square-cornered shapes, then one with a
    // 5.dp corner radius.
    ModusShapes(
        RoundedCornerShape(ZeroCornerSize),
        RoundedCornerShape(ZeroCornerSize),
        RoundedCornerShape(ZeroCornerSize),
        RoundedCornerShape(ZeroCornerSize),
        RoundedCornerShape(ZeroCornerSize),
        RoundedCornerShape(5.dp),
    )
}
