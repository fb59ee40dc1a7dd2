/*
 * Builds a screen that shows Modus buttons and floating action buttons, laid out in rows. Four
 * MutableState holders are passed in from the caller: enabled, dark theme, greeting text and image
 * visibility. The switch row flips the enabled and dark theme states. Every button reads those two
 * values while composing, so flipping a switch recomposes all buttons that read them. Every button
 * click sets the greeting to "Hey, " plus the platform name and inverts the image flag.
 * ModusButtonsScreen.Content wraps the screen root in ScreenWrapper, and ContainerRow gives each
 * row the RowScope that the row extensions need.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.unit.dp
import androidx.compose.ui.Modifier
import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.Platform
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

// Cached composable lambdas for the Modus buttons screen, a switch row, and the greeting click handlers.
internal val lambda1676397412: @Composable AnimatedVisibilityScope.() -> Unit = {
    Image(
        painter = painterResource(SharedRes.images.android),
        contentDescription = null,
    )
}

/**
 * Both switches ignore the Boolean the Switch hands to onCheckedChange and negate the stored value
 * instead. Because the states belong to the caller, every composable reading them sees the change.
 */
@Composable
internal fun RowScope.switchRow(
    enabled: MutableState<Boolean>,
    darkThemeEnabled: MutableState<Boolean>,
) {
    // The first switch drives the enabled flag passed to every button. The second drives their
    // darkTheme flag.
    Switch(checked = enabled.value, onCheckedChange = { enabled.value = !enabled.value })
    Switch(
        checked = darkThemeEnabled.value,
        onCheckedChange = { darkThemeEnabled.value = !darkThemeEnabled.value },
    )
}

/**
 * Two independent writes: the greeting is always overwritten with the same text for a given
 * platform, while the image flag alternates. If showImage is true, one call makes it false and a
 * second call makes it true again.
 */
private fun greetAndToggleFirst(
    platform: Platform,
    greetingText: MutableState<String>,
    showImage: MutableState<Boolean>,
) {
    greetingText.value = "Hey, ${platform.name}"
    showImage.value = !showImage.value
}

/**
 * Same body as greetAndToggleFirst.
 */
private fun greetAndToggleSecond(
    platform: Platform,
    greetingText: MutableState<String>,
    showImage: MutableState<Boolean>,
) {
    greetingText.value = "Hey, ${platform.name}"
    showImage.value = !showImage.value
}

/**
 * Same body as greetAndToggleFirst.
 */
private fun greetAndToggleThird(
    platform: Platform,
    greetingText: MutableState<String>,
    showImage: MutableState<Boolean>,
) {
    greetingText.value = "Hey, ${platform.name}"
    showImage.value = !showImage.value
}

/**
 * Same body as greetAndToggleFirst.
 */
private fun greetAndToggleFourth(
    platform: Platform,
    greetingText: MutableState<String>,
    showImage: MutableState<Boolean>,
) {
    greetingText.value = "Hey, ${platform.name}"
    showImage.value = !showImage.value
}

/**
 * Same body as greetAndToggleFirst.
 */
private fun greetAndToggleFifth(
    platform: Platform,
    greetingText: MutableState<String>,
    showImage: MutableState<Boolean>,
) {
    greetingText.value = "Hey, ${platform.name}"
    showImage.value = !showImage.value
}

/**
 * Five pill-type buttons in sizes X_SMALL, SMALL, LARGE, SMALL, SMALL. Each button reads
 * enabledState and darkThemeEnabledState during composition, so a switch toggle recomposes this
 * row. Every onClick inlines the same greeting-and-toggle writes.
 */
@Composable
internal fun RowScope.pillButtonsRow(
    platform: Platform,
    enabledState: androidx.compose.runtime.MutableState<Boolean>,
    darkThemeEnabledState: androidx.compose.runtime.MutableState<Boolean>,
    greetingTextState: androidx.compose.runtime.MutableState<String>,
    showImageState: androidx.compose.runtime.MutableState<Boolean>,
) {
    // This is the only pill button in the row given both icons: Search on the left and Add on the
    // right.
    ModusButton(
        text = "Pill, X-Small, Primary",
        rightIcon = Icons.Default.Add,
        leftIcon = Icons.Default.Search,
        size = ButtonSize.X_SMALL,
        type = ButtonType.PILL,
        style = ButtonStyle.PRIMARY,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, ${platform.name}"
            showImageState.value = !showImageState.value
        },
    )
    // The rest of the row passes null for rightIcon, so only the Search icon is supplied.
    ModusButton(
        text = "Pill, Small, Secondary",
        rightIcon = null,
        leftIcon = Icons.Default.Search,
        size = ButtonSize.SMALL,
        type = ButtonType.PILL,
        style = ButtonStyle.SECONDARY,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, ${platform.name}"
            showImageState.value = !showImageState.value
        },
    )
    ModusButton(
        text = "Pill, Large, Primary",
        rightIcon = null,
        leftIcon = Icons.Default.Search,
        size = ButtonSize.LARGE,
        type = ButtonType.PILL,
        style = ButtonStyle.TERTIARY,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, ${platform.name}"
            showImageState.value = !showImageState.value
        },
    )
    ModusButton(
        text = "Pill, Small, Outline Primary",
        rightIcon = null,
        leftIcon = Icons.Default.Search,
        size = ButtonSize.SMALL,
        type = ButtonType.PILL,
        style = ButtonStyle.OUTLINE_PRIMARY,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, ${platform.name}"
            showImageState.value = !showImageState.value
        },
    )
    ModusButton(
        text = "Pill, Small, Outline Secondary",
        rightIcon = null,
        leftIcon = Icons.Default.Search,
        size = ButtonSize.SMALL,
        type = ButtonType.PILL,
        style = ButtonStyle.OUTLINE_SECONDARY,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, ${platform.name}"
            showImageState.value = !showImageState.value
        },
    )
}

/**
 * Two small pill buttons that differ only in style. Their clicks call textOnlyClick and
 * errorClick, which perform the same greeting write and image toggle as the inline lambdas
 * elsewhere.
 */
@Composable
internal fun RowScope.textOnlyAndErrorButtonsRow(
    platform: Platform,
    enabledState: androidx.compose.runtime.MutableState<Boolean>,
    darkThemeEnabledState: androidx.compose.runtime.MutableState<Boolean>,
    greetingTextState: androidx.compose.runtime.MutableState<String>,
    showImageState: androidx.compose.runtime.MutableState<Boolean>,
) {
    // The click lambda captures the state holders, not their values, so the toggle reads the image
    // flag current at click time.
    ModusButton(
        text = "Pill, Small, Text Only",
        leftIcon = Icons.Default.Search,
        rightIcon = null,
        size = ButtonSize.SMALL,
        type = ButtonType.PILL,
        style = ButtonStyle.TEXT_ONLY,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = {
            textOnlyClick(
                platform,
                greetingTextState,
                showImageState,
            )
        },
    )
    // ButtonStyle.ERROR changes only the look; the click effect is identical to the text-only
    // button.
    ModusButton(
        text = "Pill, Small, Error",
        leftIcon = Icons.Default.Search,
        rightIcon = null,
        size = ButtonSize.SMALL,
        type = ButtonType.PILL,
        style = ButtonStyle.ERROR,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = {
            errorClick(
                platform,
                greetingTextState,
                showImageState,
            )
        },
    )
}

// Greets the current platform and toggles the image visibility.
private fun textOnlyClick(
    platform: Platform,
    greetingTextState: androidx.compose.runtime.MutableState<String>,
    showImageState: androidx.compose.runtime.MutableState<Boolean>,
) {
    // The greeting and image flag are separate states, so the order of these two writes does not
    // change the outcome.
    greetingTextState.value = "Hey, ${platform.name}"
    showImageState.value = !showImageState.value
}

/**
 * Same effect as textOnlyClick; kept as a separate function for the error-style button.
 */
private fun errorClick(
    platform: Platform,
    greetingTextState: androidx.compose.runtime.MutableState<String>,
    showImageState: androidx.compose.runtime.MutableState<Boolean>,
) {
    greetingTextState.value = "Hey, ${platform.name}"
    showImageState.value = !showImageState.value
}

// Small standard buttons in text-only and error styles
@Composable
internal fun RowScope.StandardSmallButtonsRow(
    platform: Platform,
    enabledState: MutableState<Boolean>,
    darkThemeEnabledState: MutableState<Boolean>,
    greetingTextState: MutableState<String>,
    showImageState: MutableState<Boolean>,
) {
    // Copying the flag into a local and writing its negation behaves the same as negating it
    // directly. For example, false is read, and true is written.
    ModusButton(
        text = "Standard, Small, Text Only",
        leftIcon = Icons.Default.Search,
        rightIcon = null,
        size = ButtonSize.SMALL,
        type = ButtonType.STANDARD,
        style = ButtonStyle.TEXT_ONLY,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, ${platform.name}"
            val toggleShowImage = showImageState.value
            showImageState.value = !toggleShowImage
        },
    )

    // Same as the text-only standard button except for ButtonStyle.ERROR.
    ModusButton(
        text = "Standard, Small, Error",
        leftIcon = Icons.Default.Search,
        rightIcon = null,
        size = ButtonSize.SMALL,
        type = ButtonType.STANDARD,
        style = ButtonStyle.ERROR,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, ${platform.name}"
            val toggleShowImage = showImageState.value
            showImageState.value = !toggleShowImage
        },
    )
}

// Floating action buttons in default and large sizes
@Composable
internal fun RowScope.FloatingActionButtonsRow(
    platform: Platform,
    enabledState: MutableState<Boolean>,
    darkThemeEnabledState: MutableState<Boolean>,
    greetingTextState: MutableState<String>,
    showImageState: MutableState<Boolean>,
) {
    // Three floating action buttons. Only this first one uses ButtonSize.DEFAULT and sets both a
    // left and a right icon.
    ModusFloatingActionButton(
        text = "Default, Primary",
        leftIcon = Icons.Default.Search,
        rightIcon = Icons.Default.Add,
        style = FloatingActionButtonStyle.PRIMARY,
        size = ButtonSize.DEFAULT,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, ${platform.name}"
            val toggleShowImage = showImageState.value
            showImageState.value = !toggleShowImage
        },
    )

    // The remaining two use ButtonSize.LARGE with only the Search icon, differing by style.
    ModusFloatingActionButton(
        text = "Large, Secondary",
        leftIcon = Icons.Default.Search,
        rightIcon = null,
        style = FloatingActionButtonStyle.SECONDARY,
        size = ButtonSize.LARGE,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, ${platform.name}"
            val toggleShowImage = showImageState.value
            showImageState.value = !toggleShowImage
        },
    )

    // Shares the enabled, dark theme and click behaviour of the other floating action buttons.
    ModusFloatingActionButton(
        text = "Large, Teritiary",
        leftIcon = Icons.Default.Search,
        rightIcon = null,
        style = FloatingActionButtonStyle.TERTIARY,
        size = ButtonSize.LARGE,
        enabled = enabledState.value,
        darkTheme = darkThemeEnabledState.value,
        onClick = {
            greetingTextState.value = "Hey, ${platform.name}"
            val toggleShowImage = showImageState.value
            showImageState.value = !toggleShowImage
        },
    )
}

/**
 * The Modus buttons showcase: every Modus button, checkbox and radio button in one scrolling
 * page, with a switch for the enabled state and one for the dark theme.
 */
object ModusButtonsScreen {
    /**
     * Declared const, so the route and title are compile-time String constants usable wherever
     * such constants are required.
     */
    const val route = "/modus-button"
    const val title = "Modus Buttons"

    /**
     * onBack defaults to a no-op lambda, so a caller that omits it gets a back action that does
     * nothing.
     */
    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {},
    ) {
        // The object's title constant is passed through as the wrapper title, and the screen body
        // is ModusButtonsScreenRoot.
        ScreenWrapper(
            modifier = modifier,
            title = title,
            onBack = onBack,
        ) {
            ModusButtonsScreenRoot()
        }
    }

    /**
     * One showcase row: 20dp above it, 8dp between its items, items centred on one line.
     */
    @Composable
    internal fun ContainerRow(content: @Composable RowScope.() -> Unit) {
        // Content is passed straight to Row as its RowScope lambda. That is why the row helpers
        // above, being RowScope extensions, can be called only inside a row such as this one.
        Row(
            modifier = Modifier.padding(top = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
    }
}

/**
 * Returns the current value. Reading .value inside composition subscribes the caller to later
 * changes.
 */
internal fun isEnabled(enabled: MutableState<Boolean>): Boolean = enabled.value

/**
 * Same as isEnabled, for the dark theme flag.
 */
internal fun isDarkThemeEnabled(darkThemeEnabled: MutableState<Boolean>): Boolean = darkThemeEnabled.value

/**
 * Returns the image visibility flag that every button click inverts.
 */
internal fun isImageShown(showImage: MutableState<Boolean>): Boolean = showImage.value

/**
 * Sets an absolute value, unlike the click handlers, which invert whatever is stored.
 */
internal fun setImageShown(showImage: MutableState<Boolean>, shown: Boolean) {
    showImage.value = shown
}

/**
 * Replaces the whole greeting string that the click handlers otherwise set to "Hey, " plus the
 * platform name.
 */
internal fun setGreeting(greetingText: MutableState<String>, greeting: String) {
    greetingText.value = greeting
}
