package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme

/**
 * Modus basic [Card].
 */
@Composable
fun ModusCard(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    testTag: String = "",
    contentDescription: String? = null,
    shape: Shape = ModusTheme.shapes.listCard,
    border: BorderStroke? = BorderStroke(1.dp, ModusTheme.colors.outline),
    elevation: Dp = 0.dp,
    content: @Composable () -> Unit
) {
    // The caller's modifier is applied first, then the test tag and fillMaxWidth. The card
    // therefore always spans whatever width the caller's modifiers leave it. A content
    // description, when given, is what accessibility services read for the card.
    Card(
        onClick = onClick,
        modifier = modifier.kmpTestTag(testTag).fillMaxWidth()
            .then(if (contentDescription != null) Modifier.semantics { this.contentDescription = contentDescription } else Modifier),
        shape = shape,
        backgroundColor = ModusTheme.colors.surface,
        border = border,
        elevation = elevation,
        content = content
    )
}
