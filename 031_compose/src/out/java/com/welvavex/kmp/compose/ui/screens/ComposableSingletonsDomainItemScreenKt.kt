/*
 * Holds three shared composable slots for the domain item screen. Two of them draw nothing. The
 * third draws a bottom sheet drag handle centred at the top of a full-width, surface-coloured row.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme

object `ComposableSingletons$DomainItemScreenKt` {
    // Empty content.
    internal val `lambda$1452875938`: (Composer, Int) -> Unit = composableLambdaInstance(1452875938, false) @Composable {
    } as (Composer, Int) -> Unit

    internal val `lambda$736576753`: (Composer, Int) -> Unit = composableLambdaInstance(736576753, false) @Composable {
        // The row spans the full width with the theme surface colour behind it; Center arrangement
        // and Top alignment place the 64 by 5 dp handle at the top middle, drawn in the theme
        // divider colour.
        Row(
            modifier = Modifier.fillMaxWidth().background(color = ModusTheme.colors.surface),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
            content = {
                BottomSheetDefaults.DragHandle(
                    width = 64.dp,
                    height = 5.dp,
                    color = ModusTheme.colors.modusDividerColor,
                )
            },
        )
    } as (Composer, Int) -> Unit

    // Empty content.
    internal val `lambda$465870023`: (Composer, Int) -> Unit = composableLambdaInstance(465870023, false) @Composable {
    } as (Composer, Int) -> Unit
}
