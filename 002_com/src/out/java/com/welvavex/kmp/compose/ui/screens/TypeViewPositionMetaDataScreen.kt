/*
 * Declares this screen's route and title and a Content composable that hands the title, modifier
 * and onBack to ScreenWrapper, wrapping TypeViewPositionMetaDataSamplesContent.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TypeViewPositionMetaDataScreen {

    const val route: String = "/type-view-position-meta-data"
    const val title: String = "TypeView Position MetaData"

    @Composable
    fun Content(modifier: Modifier = Modifier, onBack: () -> Unit = {}) {
        // The title comes from the constant above, so editing that constant changes what
        // ScreenWrapper receives.
        ScreenWrapper(
            modifier = modifier,
            title = title,
            onBack = onBack,
        ) {
            TypeViewPositionMetaDataSamplesContent()
        }
    }
}
