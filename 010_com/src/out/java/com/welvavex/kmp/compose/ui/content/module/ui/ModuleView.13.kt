package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel

// Wraps the module content in a surface.
@Composable
internal fun ModuleViewSurface(
    moduleViewModel: ModuleViewModel,
) {
    // Surface gives children the theme's surface background and matching content color.
    Surface {
        moduleViewSurfaceContent(moduleViewModel)
    }
}
