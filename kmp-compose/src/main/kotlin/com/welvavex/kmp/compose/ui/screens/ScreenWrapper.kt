package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.kmpTestTag

/**
 * Generic wrapper Composable for creating consistent screen layouts with optional top app bar
 * and navigation controls.
 *
 * This wrapper provides a standardized structure for application screens, ensuring
 * consistent navigation patterns and visual hierarchy.
 *
 * **Key features:**
 * - Material 3 TopAppBar with automatic back/close button handling
 * - Full-size content area below the app bar
 * - Dynamic action buttons in the app bar
 * - Safe default values for common use cases
 *
 * **Layout Structure:**
 * ```
 * Column {
 *     TopAppBar (if showAppBar = true) {
 *         Title + Navigation Icon (Back/Close) + Custom Actions
 *     }
 *     Content
 * }
 * ```
 *
 * **Navigation Icon Priority:**
 * - If `showBackButton = true`: Displays back arrow icon
 * - Else if `showCloseButton = true`: Displays close (X) icon
 * - Else: No navigation icon displayed
 *
 * @param modifier Modifier applied to the root container
 * @param title Optional title text displayed in the TopAppBar. Null title hides the text.
 * @param titleTestTag Optional test tag override for the title text assertion.
 *                     If absent, falls back to `"screenWrapperTitle_$title"`.
 *                     If the title is null, no Text node is shown.
 * @param showAppBar Controls TopAppBar visibility. Default: `true`
 * @param topAppBarActions RowScope composable for custom action icons on the right side of TopAppBar
 * @param showBackButton If true, displays a back arrow icon for navigation. Takes precedence over close button.
 * @param showCloseButton If true (and showBackButton = false), displays a close (X) icon
 * @param onBack Callback invoked when the back button is clicked
 * @param onClose Callback invoked when the close button is clicked (only active if showBackButton = false)
 * @param content Main screen content, displayed in the Column below the app bar
 */
@Composable
public fun ScreenWrapper(
    modifier: Modifier = Modifier,
    title: String? = "",
    titleTestTag: String? = null,
    showAppBar: Boolean = true,
    topAppBarActions: @Composable RowScope.() -> Unit = {},
    showBackButton: Boolean = true,
    showCloseButton: Boolean = true,
    onBack: () -> Unit = {},
    onClose: () -> Unit = {},
    content: @Composable () -> Unit = {},
) {
    // The caller's modifier is applied before fillMaxSize, so any size it sets bounds the area the
    // column then fills.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
    ) {
        // When the bar is hidden, onBack, onClose and topAppBarActions are never wired to
        // anything.
        if (showAppBar) {
            TopAppBar(
                title = {
                    title?.let {
                        // The default title is an empty string, so a Text node is still emitted;
                        // only null omits it. The fallback tag embeds the title text, so two
                        // wrappers with the same title share a tag.
                        Text(
                            text = it,
                            modifier = Modifier.kmpTestTag(titleTestTag ?: "screenWrapperTitle_$it"),
                        )
                    }
                },
                navigationIcon = {
                    when {
                        // Back takes precedence over close. Both flags default to true, so by
                        // default the close icon never shows; callers must set showBackButton to
                        // false to get it. With both false, no navigation icon is drawn.
                        showBackButton -> {
                            IconButton(onClick = onBack) {
                                Icon(
                                    imageVector = ComposeAssets.scaffoldBackIcon(),
                                    contentDescription = "Back",
                                )
                            }
                        }
                        showCloseButton -> {
                            IconButton(onClick = onClose) {
                                Icon(
                                    imageVector = ComposeAssets.scaffoldCloseIcon(),
                                    contentDescription = "Close",
                                )
                            }
                        }
                    }
                },
                actions = topAppBarActions,
            )
        }

        // Content comes after the bar in the column, so it is laid out beneath it.
        content()
    }
}
