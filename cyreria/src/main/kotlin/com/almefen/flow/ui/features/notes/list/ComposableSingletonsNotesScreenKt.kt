/*
 * Defines composable lambdas for the notes list screen: an uppercase "RECENTS" header and search
 * and refresh icons. All three use the theme's onBackground color at half opacity, so they appear
 * muted next to full-color content.
 */
package com.almefen.flow.ui.features.notes.list

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.ic_search
import com.almefen.flow.ui.foundation.resources.refresh
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.jetbrains.compose.resources.painterResource

/**
 * The AnimatedVisibilityScope receiver means this header can only be passed as content of an
 * AnimatedVisibility block, which decides when it shows. It uses the semibold labelMedium style
 * with 1sp letter spacing.
 */
internal val recentsHeader: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(
        text = "RECENTS",
        style = MaterialTheme.typography.labelMedium.copy(
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 1.sp
        ),
        color = AppTheme.colorScheme.onBackground
            .copy(alpha = 0.5f)
    )
}

internal val searchIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(Res.drawable.ic_search),
        contentDescription = "Search",
        modifier = Modifier.size(18.dp),
        tint = AppTheme.colorScheme.onBackground.copy(alpha = 0.5f)
    )
}

/**
 * This icon shares its 18dp size and tint with searchIcon. Changing one does not change the other,
 * so keep them matched by hand.
 */
internal val refreshIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(Res.drawable.refresh),
        contentDescription = "Refresh",
        modifier = Modifier.size(18.dp),
        tint = AppTheme.colorScheme.onBackground.copy(alpha = 0.5f)
    )
}
