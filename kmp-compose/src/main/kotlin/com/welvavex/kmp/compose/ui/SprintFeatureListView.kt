/*
 * Renders a sprint's feature names as a scrolling list that fills its space; each name becomes a
 * full-width clickable row whose tap passes that same name to the callback, followed by a divider.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme

/** The features of one sprint as a list; tapping a row hands its name to [onFeatureClick]. */
@Composable
fun SprintFeatureListView(
    features: List<String>,
    modifier: Modifier = Modifier,
    onFeatureClick: (String) -> Unit,
) {
    // fillMaxSize is chained after the caller's modifier, so it applies in addition to it.
    LazyColumn(modifier = modifier.fillMaxSize()) {
        // Rows carry no key, so duplicate names each get their own row.
        items(features) { feature ->
            Text(
                text = feature,
                modifier = Modifier.fillMaxWidth().clickable { onFeatureClick(feature) }.padding(16.dp),
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onSurface,
            )
            // Drawn after every row, the last included.
            HorizontalDivider()
        }
    }
}
