package com.welvavex.kmp.compose.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.getPlatform
import com.welvavex.kmp.compose.theme.ColorPallet
import com.welvavex.kmp.compose.theme.ModusTheme

/*
 * Lambda singletons for the Modus buttons screen. They build the themed content
 * and the row layouts, and rely on these members declared elsewhere:
 *
 * private val animatedVisibilityContent: @Composable AnimatedVisibilityScope.() -> Unit
 * private fun contentRowEnabled17(enabled: MutableState<Boolean>, darkThemeEnabled: MutableState<Boolean>)
 * private fun contentRowPlatform28(platform: Platform, enabled: MutableState<Boolean>, darkThemeEnabled: MutableState<Boolean>, greetingText: MutableState<String>, showImage: MutableState<Boolean>)
 *   (likewise contentRowPlatform33, contentRowPlatform44, contentRowPlatform49, contentRowPlatform56)
 * private fun contentRowImage67(enabled: MutableState<Boolean>, darkThemeEnabled: MutableState<Boolean>, showImage: MutableState<Boolean>)
 *   (likewise contentRowImage76, contentRowImage93, contentRowImage112)
 * private fun isImageShown(showImage: MutableState<Boolean>): Boolean
 * private fun isDarkThemeEnabled(darkThemeEnabled: MutableState<Boolean>): Boolean
 */
@Composable
private fun ModusButtonsScreenContent(darkThemeEnabled: MutableState<Boolean>) {
    // Read again on each recomposition, since it is not remembered.
    val platform = getPlatform()
    // Each state is one instance shared by every row below, so a change made in one row shows in
    // all of them. remember keeps these values across recompositions only while this content stays
    // composed.
    val greetingText = remember { mutableStateOf("Hey, World!") }
    // Starts false, so the animated content at the bottom begins hidden.
    val showImage = remember { mutableStateOf(false) }
    val enabled = remember { mutableStateOf(true) }
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(MaterialTheme.colorScheme.background).padding(bottom = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ModusButtonsScreen.ContainerRow {
            contentRowEnabled17(enabled,darkThemeEnabled)
        }
        ModusButtonsScreen.ContainerRow {
            contentRowPlatform28(platform, enabled, darkThemeEnabled, greetingText, showImage)
        }
        ModusButtonsScreen.ContainerRow {
            contentRowPlatform33(platform, enabled, darkThemeEnabled, greetingText, showImage)
        }
        ModusButtonsScreen.ContainerRow {
            contentRowPlatform44(platform, enabled, darkThemeEnabled, greetingText, showImage)
        }
        ModusButtonsScreen.ContainerRow {
            contentRowPlatform49(platform, enabled, darkThemeEnabled, greetingText, showImage)
        }
        ModusButtonsScreen.ContainerRow {
            contentRowPlatform56(platform, enabled, darkThemeEnabled, greetingText, showImage)
        }
        ModusButtonsScreen.ContainerRow {
            contentRowImage67(enabled, darkThemeEnabled, showImage)
        }
        ModusButtonsScreen.ContainerRow {
            contentRowImage76(enabled, darkThemeEnabled, showImage)
        }
        ModusButtonsScreen.ContainerRow {
            contentRowImage93(enabled, darkThemeEnabled, showImage)
        }
        ModusButtonsScreen.ContainerRow {
            contentRowImage112(enabled, darkThemeEnabled, showImage)
        }
        // Placed last so the content tied to showImage opens below every row. Its visibility
        // follows whichever row last changed showImage.
        AnimatedVisibility(
            visible = isImageShown(showImage), content = animatedVisibilityContent
        )
    }
}

@Composable
private fun ModusButtonsScreenRoot() {
    // Owned here rather than inside the content because ModusTheme reads it for its own argument.
    // The same state is passed down so the rows can change it, and the whole theme then
    // recomposes.
    val darkThemeEnabled = remember { mutableStateOf(false) }
    ModusTheme(isDarkThemeEnabled(darkThemeEnabled),ColorPallet.MODUS){
        ModusButtonsScreenContent(darkThemeEnabled)
    }

}
