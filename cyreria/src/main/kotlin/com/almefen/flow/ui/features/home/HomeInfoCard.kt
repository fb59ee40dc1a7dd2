/*
 * Draws a rounded card filled with the brand gradient: a row with a white icon and title, then the
 * caller's text slot and the caller's actions, stacked with 10dp gaps.
 */
package com.almefen.flow.ui.features.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.almefen.flow.ui.foundation.components.custom.brandGradient
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/** The gradient card of the home page: icon and title, a white text, then the card's actions. */
@Composable
fun HomeInfoCard(
    icon: DrawableResource,
    title: String,
    text: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    actions: @Composable ColumnScope.() -> Unit = {},
) {
    // background comes before padding in the chain, so the gradient covers the 20dp padding and
    // the content sits inside it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(brandGradient(), RoundedCornerShape(16.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // contentDescription is null, so screen readers skip the icon and rely on the title
            // next to it.
            Icon(painterResource(icon), contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.White)
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                color = Color.White,
            )
        }
        // The text slot sets its own colour; the card gives it no default.
        text()
        // actions runs in this Column's ColumnScope, so callers can use column modifiers; the
        // empty default adds nothing.
        actions()
    }
}
