/*
 * Supplies shared text composables for list rows and breadcrumbs, plus three text style builders.
 * The two list composables take a TextStyle that the style builders can supply. The builders read
 * MaterialTheme, so they must run inside composition.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Only callable inside a Row, since weight comes from RowScope. Weights share the row's width: for
 * example, weights 1 and 2 get one third and two thirds. Text is kept to one ellipsized line.
 */
@Composable
fun RowScope.CategoryListItemText(text: String, weight: Float, textStyle: TextStyle) {
    Text(
        text = text,
        modifier = Modifier.padding(10.dp).weight(weight),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = textStyle
    )
}

/**
 * No maxLines is set, so the text wraps and the ellipsis appears only when the height is limited.
 */
@Composable
fun ListItemText(text: String, textStyle: TextStyle) {
    Text(
        text,
        style = textStyle,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp)
    )
}

@Composable
fun BreadCrumbText(text: String, textColor: Color, fontWeight: FontWeight? = FontWeight.Normal, onClick: () -> Unit = {}) {
    // clickable comes before padding, so the padding area is also tappable.
    Text(text, modifier = Modifier.clickable { onClick() }.padding(horizontal = 8.dp, vertical = 10.dp),
        color = textColor,
        fontSize = MaterialTheme.typography.subtitle1.fontSize,
        fontWeight = fontWeight,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

/**
 * A null fontWeight leaves the weight unset. The three builders differ only in font size: body2,
 * body1 or h6.
 */
@Composable
fun smallTextStyle(fontWeight: FontWeight? = FontWeight.Normal, textColor: Color = MaterialTheme.colors.onSurface) = TextStyle(
    color = textColor,
    fontSize = MaterialTheme.typography.body2.fontSize,
    fontWeight = fontWeight
)

@Composable
fun mediumTextStyle(fontWeight: FontWeight? = FontWeight.Normal, textColor: Color = MaterialTheme.colors.onSurface) = TextStyle(
    color = textColor,
    fontSize = MaterialTheme.typography.body1.fontSize,
    fontWeight = fontWeight
)

@Composable
fun largeTextStyle(fontWeight: FontWeight? = FontWeight.Normal, textColor: Color = MaterialTheme.colors.onSurface) = TextStyle(
    color = textColor,
    fontSize = MaterialTheme.typography.h6.fontSize,
    fontWeight = fontWeight
)
