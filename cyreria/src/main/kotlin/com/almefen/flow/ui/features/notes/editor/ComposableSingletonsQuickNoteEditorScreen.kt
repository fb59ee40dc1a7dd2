/*
 * Defines two composable lambdas that draw the trash drawable as an icon tinted with the theme's
 * error color, labelled "Delete" for accessibility.
 */
package com.almefen.flow.ui.features.notes.editor

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.trash
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.jetbrains.compose.resources.painterResource

/**
 * No modifier is passed, so sizing is left to Icon, and the tint is read from AppTheme each time
 * the lambda runs.
 */
internal val deleteIcon: @Composable () -> Unit = {
  Icon(
    painter = painterResource(Res.drawable.trash),
    contentDescription = "Delete",
    tint = AppTheme.colorScheme.error,
  )
}

/**
 * Draws the same icon as deleteIcon, but it is a separate value, so changing one leaves the other
 * as it is.
 */
internal val deleteIconAlt: @Composable () -> Unit = {
  Icon(
    painter = painterResource(Res.drawable.trash),
    contentDescription = "Delete",
    tint = AppTheme.colorScheme.error,
  )
}
