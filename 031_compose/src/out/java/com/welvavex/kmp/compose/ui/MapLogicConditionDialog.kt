/*
 * Provides OK button content: a localized label styled with Material label typography and colored
 * with the theme surface color.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

/**
 * The RowScope receiver lets this lambda be passed straight to a Material 3 button's content slot,
 * which expects RowScope extensions.
 */
private val mapLogicConditionOkContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(SharedRes.strings.ok),
        style = MaterialTheme.typography.labelLarge,
        color = ModusTheme.colors.surface
    )
}
