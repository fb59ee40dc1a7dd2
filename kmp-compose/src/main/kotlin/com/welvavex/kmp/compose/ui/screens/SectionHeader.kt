package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme

/** The title over a group of samples on a component showcase screen. */
@Composable
fun SectionHeader(headerName: String, modifier: Modifier = Modifier) {
    Text(
        text = headerName,
        modifier = modifier.padding(top = 24.dp, start = 16.dp),
        style = ModusTheme.typography.h6,
        color = ModusTheme.colors.onSurface,
    )
}
