/*
 * Holds fixed pieces of Compose UI for the hotkeys settings dialog as lambdas stored in properties
 * of one object, so every caller gets the same lambda instance. The colours and typography are
 * read from AppTheme and MaterialTheme when each lambda runs, so they follow whatever theme is in
 * scope at the call site. Lambdas typed with a RowScope receiver can only be invoked where a
 * RowScope is available; the others take no receiver.
 */
@file:Suppress("NonAsciiCharacters", "PropertyName")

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

// Shared, state-free composable content used by the hotkeys dialog.
internal object ComposableSingletonsHotkeysDialogKt {
    /**
     * Draws a 40×4 dp bar at 20% onSurface alpha. Padding comes before the size and background, so
     * the 12 dp above and 4 dp below sit outside the painted area, and the Box takes 4 + 12 + 4 =
     * 20 dp of height. The 2 dp corner radius is half the 4 dp height, which gives the bar fully
     * rounded ends.
     */
    @Suppress("ObjectPropertyName")
    internal val lambda_1: @Composable () -> Unit = {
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

    /**
     * Label at bodyMedium with medium weight. It inherits its colour because none is passed.
     */
    @Suppress("ObjectPropertyName")
    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Text(
            text = "Reset to default",
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium)
        )
    }

    /**
     * Color.White is fixed, so unlike the other texts here this label does not follow AppTheme.
     */
    @Suppress("ObjectPropertyName")
    internal val lambda_3: @Composable RowScope.() -> Unit = {
        Text(
            text = "Save",
            color = Color.White,
        )
    }

    /**
     * Close glyph drawn as text rather than an icon, dimmed to 60% onSurface alpha.
     */
    @Suppress("ObjectPropertyName")
    internal val lambda_4: @Composable RowScope.() -> Unit = {
        Text(
            text = "✕",
            color = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f),
            style = MaterialTheme.typography.titleMedium
        )
    }

    /**
     * Produces the same output as lambda_2, but as a separate instance.
     */
    @Suppress("ObjectPropertyName")
    internal val lambda_5: @Composable RowScope.() -> Unit = {
        Text(
            text = "Reset to default",
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium)
        )
    }

    /**
     * Has no RowScope receiver, so it can be placed in slots that do not provide one.
     */
    @Suppress("ObjectPropertyName")
    internal val lambda_6: @Composable () -> Unit = {
        GradientText(
            text = "Save",
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium)
        )
    }

    /**
     * 16 dp refresh icon at 60% onSurface alpha.
     */
    @Suppress("ObjectPropertyName")
    internal val lambda_7: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.refresh),
            contentDescription = "Reset shortcut",
            modifier = Modifier.size(16.dp),
            tint = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f)
        )
    }

    /**
     * Produces the same output as lambda_7.
     */
    @Suppress("ObjectPropertyName")
    internal val lambda_8: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.refresh),
            contentDescription = "Reset shortcut",
            modifier = Modifier.size(16.dp),
            tint = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f)
        )
    }

    /**
     * Edit icon sized and tinted to match the refresh icons.
     */
    @Suppress("ObjectPropertyName")
    internal val lambda_9: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.edit),
            contentDescription = "Edit shortcut",
            modifier = Modifier.size(16.dp),
            tint = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f)
        )
    }
}
