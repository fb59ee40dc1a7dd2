/*
 * Draws a quick action as a floating icon button stacked above a centered caption, with a tap on
 * either one calling the same onClick.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import dev.icerock.moko.resources.ImageResource

@Composable
fun ModusQuickActionButton(
    text: String,
    imageResource: ImageResource,
    testTag : String,
    isCompactScreen : Boolean,
    onClick: () -> Unit
){

    // Both choices depend on the same flag: compact screens get DEFAULT with actionButton1, and
    // other screens get LARGE with actionButton2.
    val fabSize = if(isCompactScreen) ActionButtonType.DEFAULT else ActionButtonType.LARGE
    val textStyle = if(isCompactScreen) ModusTheme.typography.actionButton1 else ModusTheme.typography.actionButton2

    // The test tag sits on the Column, so tests find the icon and caption as one node, with 8 dp
    // between them.
    Column(
        modifier = Modifier.kmpTestTag(testTag),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ModusQuickFloatingActionIconButton(
            imageResource = imageResource,
            size = fabSize,
            onClick = onClick
        )

        // The caption is bounded to 64–84 dp wide, and its clickable makes it a second tap target.
        ModusText(
            text = text,
            style = textStyle,
            modifier = Modifier.align(Alignment.CenterHorizontally)
                .widthIn(64.dp, 84.dp)
                .clickable { onClick() },
            color = ModusTheme.colors.primaryVariant,
            textAlign = TextAlign.Center
        )

    }
}
