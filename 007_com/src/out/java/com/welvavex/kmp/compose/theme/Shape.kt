/*
 * Supplies the composition-wide default set of shapes, used wherever no provider has set one.
 */
package com.welvavex.kmp.compose.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.ZeroCornerSize
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp

val LocalModusShapes = staticCompositionLocalOf {
    // Arguments are positional: five square-cornered shapes, then 8.dp and 5.dp rounded ones.
    ModusShapes(
        RoundedCornerShape(ZeroCornerSize),
        RoundedCornerShape(ZeroCornerSize),
        RoundedCornerShape(ZeroCornerSize),
        RoundedCornerShape(ZeroCornerSize),
        RoundedCornerShape(ZeroCornerSize),
        RoundedCornerShape(8.dp),
        RoundedCornerShape(5.dp)
    )
}
