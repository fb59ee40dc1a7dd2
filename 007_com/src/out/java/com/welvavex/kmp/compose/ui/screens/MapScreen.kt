/*
 * Draws a back-arrow floating action icon button in the tertiary style in the top-start corner of
 * the enclosing Box, and passes clicks to onClick.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton

/**
 * Declared on BoxScope because align is only available inside a Box; the caller's modifier is
 * added to, not replaced.
 */
@Composable
internal fun BoxScope.RoundedBackButton(modifier: Modifier = Modifier, onClick: () -> Unit) {
    // zIndex 100 draws the button above sibling content, statusBarsPadding keeps it below the
    // status bar, and the test tag is backbutton.
    ModusFloatingActionIconButton(
        icon = Icons.AutoMirrored.Filled.ArrowBack,
        modifier = modifier
            .statusBarsPadding()
            .kmpTestTag(tag = "backbutton")
            .align(Alignment.TopStart)
            .zIndex(100f)
            .padding(start = 5.dp),
        style = FloatingActionButtonStyle.TERTIARY,
        onClick = onClick
    )
}
