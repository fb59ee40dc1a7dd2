/*
 * Draws a pill-shaped floating action button whose colors come from the theme palette according to
 * the chosen style. The button darkens while pressed, and it fades when disabled. A single
 * interaction source is shared with the inner button and reports the pressed state. Three style
 * lookups choose the content tint, the resting background and the pressed background. An outer
 * Surface casts the shadow around an ElevatedButton whose own elevation is zero. The content
 * lambda is drawn through floatingActionButtonContent together with the resolved tint.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette

/**
 * Modus Floating Action Button
 * @param modifier Modifier for the button
 * @param size Size of the button
 * @param style Style of the button; options are Primary, Secondary, Tertiary, and Quaternary
 * @param enabled Whether the button is enabled
 * @param onClick Callback for when the button is clicked
 * @param content Content of the button
 */
@Composable
private fun ModusFloatingActionButton(
    modifier: Modifier,
    size: ButtonSize = ButtonSize.DEFAULT,
    style: FloatingActionButtonStyle = FloatingActionButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    onClick: () -> Unit,
    content: @Composable (contentTextColor: Color, textStyle: TextStyle) -> Unit,
) {
    // remember keeps one instance across recompositions, and the same instance is passed to
    // ElevatedButton below, so presses on the button update isPressed here.
    val interactionSource = remember { MutableInteractionSource() }
    // Reading this state recomposes the function when a press starts or ends, so the background
    // color is chosen again.
    val isPressed by interactionSource.collectIsPressedAsState()
    val disabledAlpha = 0.4f
    // For example, enabled false gives 0.4, applied through Modifier.alpha to the whole button
    // including its content.
    val resolvedAlpha = if (enabled) 1f else disabledAlpha

    // Each of these when blocks is an expression over the enum, so the compiler requires every
    // style to be handled, and a new style needs a branch in all three.
    val resolvedTintColor = when (style) {
        FloatingActionButtonStyle.PRIMARY -> {
            ModusTheme.colors.onPrimary
        }
        FloatingActionButtonStyle.SECONDARY -> {
            ModusTheme.colors.onSecondary
        }
        FloatingActionButtonStyle.TERTIARY -> {
            ModusTheme.colors.onSurfaceVariant
        }
        FloatingActionButtonStyle.QUATERNARY -> {
            ModusTheme.colors.primaryVariant
        }
    }

    val resolvedBackgroundColor = when (style) {
        FloatingActionButtonStyle.PRIMARY -> {
            ModusTheme.colors.primary
        }
        FloatingActionButtonStyle.SECONDARY -> {
            ModusTheme.colors.secondary
        }
        FloatingActionButtonStyle.TERTIARY -> {
            ModusTheme.colors.surfaceContainerLowest
        }
        FloatingActionButtonStyle.QUATERNARY -> {
            ModusTheme.colors.surfaceVariant
        }
    }

    // Despite its name, this color is shown only while the button is pressed, as the check below
    // shows.
    val resolvedBackgroundColorOnHover = when (style) {
        FloatingActionButtonStyle.PRIMARY -> {
            ModusTheme.colors.primaryVariant
        }
        FloatingActionButtonStyle.SECONDARY -> {
            ModusTheme.colors.secondaryVariant
        }
        FloatingActionButtonStyle.TERTIARY -> {
            ModusTheme.colors.surfaceVariant
        }
        FloatingActionButtonStyle.QUATERNARY -> {
            ModusTheme.colors.onSurfaceVariant
        }
    }

    // For example, PRIMARY shows primaryVariant while held and primary once released.
    val resolvedBackgroundColorWithPressed = if (isPressed) {
        resolvedBackgroundColorOnHover
    } else {
        resolvedBackgroundColor
    }

    // The shadow comes from this Surface, while the caller's modifier goes to the inner button, so
    // the Surface just wraps the button's size.
    Surface(
        modifier = Modifier.wrapContentSize(),
        shape = ModusTheme.shapes.pillButton,
        shadowElevation = ButtonDimensions.floatingActionButtonElevation,
    ) {
        // The disabled colors equal the enabled ones, so the disabled look comes only from alpha;
        // minWidth equal to size.height keeps the button at least as wide as it is tall.
        ElevatedButton(
            onClick = onClick,
            modifier = modifier
                .height(height = size.height)
                .alpha(alpha = resolvedAlpha)
                .defaultMinSize(minWidth = size.height, minHeight = ButtonDimensions.buttonDefaultHeight),
            enabled = enabled,
            shape = ModusTheme.shapes.pillButton,
            colors = ButtonDefaults.buttonColors(
                containerColor = resolvedBackgroundColorWithPressed,
                contentColor = resolvedTintColor,
                disabledContainerColor = resolvedBackgroundColorWithPressed,
                disabledContentColor = resolvedTintColor,
            ),
            elevation = ButtonDefaults.buttonElevation(
                defaultElevation = 0.dp,
            ),
            interactionSource = interactionSource,
        ) {
            // The caller's content receives resolvedTintColor, so its text or icons match the
            // container's content color.
            floatingActionButtonContent(
                size = size,
                content = content,
                resolvedTintColor = resolvedTintColor,
            )
        }
    }
}
