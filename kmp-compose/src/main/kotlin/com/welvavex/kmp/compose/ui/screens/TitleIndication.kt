package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The heading of the app chooser list screen: its title, centred above the content.
 */
@Composable
fun TitleIndication(modifier: Modifier = Modifier) {
    Text(
        text = AppChooserFromListScreen.title,
        style = MaterialTheme.typography.h6,
        textAlign = TextAlign.Center,
        modifier = modifier.fillMaxWidth().padding(16.dp),
    )
}
