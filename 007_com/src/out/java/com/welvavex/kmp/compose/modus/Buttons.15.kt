package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme

// Button content: picks the text style for the size and lays the content out in a centered row.
@Composable
private fun RowScope.ModusButtonContent(
    size: ButtonSize,
    content: @Composable (tintColor: Color, textStyle: TextStyle) -> Unit,
    tintColor: Color
) {

    // SMALL and DEFAULT share button1. The when has no else, so a new ButtonSize fails to compile
    // until it is mapped here.
    val textStyle = when (size) {
        ButtonSize.X_SMALL -> ModusTheme.typography.button3
        ButtonSize.SMALL -> ModusTheme.typography.button1
        ButtonSize.DEFAULT -> ModusTheme.typography.button1
        ButtonSize.LARGE -> ModusTheme.typography.h3
        ButtonSize.X_LARGE -> ModusTheme.typography.h2
    }

    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        content(
            tintColor,
            textStyle
        )
    }
}

/**
 * Reading the value during composition makes the caller recompose when the pressed state changes.
 */
private fun ModusFloatingActionButtonIsPressed(isPressed: State<Boolean>) = isPressed.value

@Composable
private fun ModusFloatingActionButtonContent(
    modifier: Modifier,
    size: ButtonSize,
    alpha: Float,
    backgroundColor: Color,
    tintColor: Color,
    onClick: () -> Unit,
    enabled: Boolean,
    interactionSource: MutableInteractionSource,
    content: @Composable (tintColor: Color, textStyle: TextStyle) -> Unit,
) {
    // Disabled colors repeat the enabled ones, so a disabled button looks unchanged; only the
    // alpha passed in dims it. Zero elevation keeps it flat. The minimum width equals the size's
    // height, so short content still makes a button at least as wide as it is tall.
    ElevatedButton(
        modifier = modifier
            .height(size.height)
            .alpha(alpha)
            .defaultMinSize(
                size.height,
                ButtonDimensions.buttonDefaultHeight
            ),
        onClick = onClick,
        enabled = enabled,
        shape = ModusTheme.shapes.pillButton,
        colors = ButtonDefaults.buttonColors(
            containerColor = backgroundColor,
            contentColor = tintColor,
            disabledContainerColor = backgroundColor,
            disabledContentColor = tintColor
        ),
        elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp),
        interactionSource = interactionSource
    ) {
        // This mapping differs from the plain button content: X_SMALL, SMALL and X_LARGE all fall
        // back to h5 here.
        val textStyle = when (size) {
            ButtonSize.DEFAULT -> ModusTheme.typography.button1
            ButtonSize.LARGE -> ModusTheme.typography.h3
            else -> ModusTheme.typography.h5
        }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            content(
                tintColor,
                textStyle
            )
        }
    }
}
