/*
 * Holds the private composable building blocks of a hotkeys dialog: text labels for reset, save
 * and close, 16dp tinted icons for resetting and editing a shortcut, and a thin rounded bar. Each
 * one is a small self-contained piece of UI that reads colors and type from the theme when it is
 * composed. None of them holds state or calls another.
 */
package com.almefen.flow.ui.features.setting.hotkeys

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.almefen.flow.ui.foundation.components.custom.GradientText
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.edit
import com.almefen.flow.ui.foundation.resources.refresh
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.jetbrains.compose.resources.painterResource

/**
 * Every member is private, so only code inside this object can compose these pieces.
 */
internal object ComposableSingletonsHotkeysDialog {
    @Composable
    private fun RowScope.ResetToDefaultLabel() {
        Text(
            text = "Reset to default",
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium)
        )
    }

    /**
     * White text is fixed here instead of taken from the theme, so it stays white in both light
     * and dark schemes.
     */
    @Composable
    private fun RowScope.SaveLabel() =
        Text("Save", color = Color.White)

    /**
     * The glyph is tinted with onSurface at 60% alpha, matching the icons below, so the close mark
     * reads as secondary.
     */
    @Composable
    private fun RowScope.CloseLabel() {
        Text(
            text = "\u2715",
            color = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f),
            style = MaterialTheme.typography.titleMedium
        )
    }

    @Composable
    private fun RowScope.ResetToDefaultButtonLabel() {
        Text(
            text = "Reset to default",
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium)
        )
    }

    @Composable
    private fun SaveGradientLabel() {
        // GradientText is given only the text and style here, so its colors come from that
        // component.
        GradientText(
            text = "Save",
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium)
        )
    }

    @Composable
    private fun RefreshIcon() {
        // The content description gives screen readers text for an icon that otherwise has no
        // label.
        Icon(
            painter = painterResource(Res.drawable.refresh),
            contentDescription = "Reset shortcut",
            modifier = Modifier.size(16.dp),
            tint = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f)
        )
    }

    @Composable
    private fun RefreshIconAlt() {
        Icon(
            painter = painterResource(Res.drawable.refresh),
            contentDescription = "Reset shortcut",
            modifier = Modifier.size(16.dp),
            tint = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f)
        )
    }

    @Composable
    private fun EditIcon() {
        Icon(
            painter = painterResource(Res.drawable.edit),
            contentDescription = "Edit shortcut",
            modifier = Modifier.size(16.dp),
            tint = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f)
        )
    }

    @Composable
    private fun HotkeyBar() {
        // Padding comes before the size modifiers, so it adds to the outer box: the layout is 40dp
        // wide and 20dp tall (12 + 4 + 4). The background comes after the size, so it fills only
        // the inner 40 by 4dp area. Its 2dp corner radius is half the 4dp height, which makes both
        // ends fully round.
        Box(
            modifier = Modifier
                .padding(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 4.dp)
                .width(40.dp)
                .height(4.dp)
                .background(
                    color = AppTheme.colorScheme.onSurface.copy(alpha = 0.2f),
                    shape = RoundedCornerShape(2.dp)
                )
        )
    }
}
