/*
 * Shows the TypeView Assets screen: Content puts the TypeViewAssets view inside ScreenWrapper
 * under this object's constant title, and hands back clicks to onBack.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TypeViewAssetsScreen {
    const val title: String = "TypeView Assets"
    const val route: String = "/type-view-assets"

    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}) {
        ScreenWrapper(
            title = title,
            onBackClick = onBack,
            modifier = modifier
        ) {
            TypeViewAssets(appPreferencesProvider = rememberInject<AppPreferenceProvider>())
        }
    }
}
