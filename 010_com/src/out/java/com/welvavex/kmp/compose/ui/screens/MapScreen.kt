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
 * Needs a Box parent: it aligns to the top-start corner below the status bar inset, and zIndex 100
 * draws it over the other children in the Box, such as the map.
 */
@Composable
private fun BoxScope.RoundedBackButton(modifier: Modifier = Modifier, onClick: () -> Unit) {
    ModusFloatingActionIconButton(
        icon = Icons.AutoMirrored.Filled.ArrowBack,
        modifier = modifier
            .statusBarsPadding()
            .kmpTestTag("backbutton")
            .align(Alignment.TopStart)
            .zIndex(100f)
            .padding(start = 5.dp),
        style = FloatingActionButtonStyle.TERTIARY,
        onClick = onClick
    )
}
