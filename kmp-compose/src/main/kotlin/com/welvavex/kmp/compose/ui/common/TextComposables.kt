/*
 * Material-themed text helpers: three composables each draw one Text with fixed padding and
 * ellipsis truncation, and three style factories build a TextStyle whose font size comes from the
 * theme typography and whose color defaults to onSurface. The factories read MaterialTheme, so
 * they must run during composition; their results feed the textStyle parameters of the list item
 * composables.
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
 * Being a RowScope extension lets weight split the row's width among siblings; one line with
 * ellipsis keeps each cell clipped to a single line.
 */
@Composable
fun RowScope.CategoryListItemText(text: String, weight: Float, textStyle: TextStyle) =
  Text(
    modifier = Modifier
      .padding(10.dp)
      .weight(weight),
    overflow = TextOverflow.Ellipsis,
    maxLines = 1,
    style = textStyle,
    text = text,
  )

/**
 * No maxLines is set, so unlike the row variant long text wraps onto further lines.
 */
@Composable
fun ListItemText(text: String, textStyle: TextStyle) =
  Text(
    modifier = Modifier
      .padding(horizontal = 4.dp, vertical = 2.dp),
    text = text,
    style = textStyle,
    overflow = TextOverflow.Ellipsis,
  )

/**
 * clickable comes before padding, so the whole padded area takes taps; the default onClick does
 * nothing.
 */
@Composable
fun BreadCrumbText(
  text: String,
  textColor: Color,
  fontWeight: FontWeight? = FontWeight.Normal,
  onClick: () -> Unit = {},
) =
  Text(
    text = text,
    modifier = Modifier
      .clickable { onClick() }
      .padding(
        horizontal = 8.dp,
        vertical = 10.dp,
      ),
    color = textColor,
    fontSize = MaterialTheme.typography.subtitle1.fontSize,
    fontWeight = fontWeight,
    overflow = TextOverflow.Ellipsis,
    maxLines = 1,
  )

/**
 * The three factories differ only in the typography slot their size comes from: body2, body1 or
 * h6.
 */
@Composable
fun smallTextStyle(fontWeight: FontWeight? = FontWeight.Normal, textColor: Color = MaterialTheme.colors.onSurface) =
  TextStyle(
    color = textColor,
    fontSize = MaterialTheme.typography.body2.fontSize,
    fontWeight = fontWeight,
  )

@Composable
fun mediumTextStyle(fontWeight: FontWeight? = FontWeight.Normal, textColor: Color = MaterialTheme.colors.onSurface) =
  TextStyle(
    color = textColor,
    fontSize = MaterialTheme.typography.body1.fontSize,
    fontWeight = fontWeight,
  )

@Composable
fun largeTextStyle(fontWeight: FontWeight? = FontWeight.Normal, textColor: Color = MaterialTheme.colors.onSurface) =
  TextStyle(
    color = textColor,
    fontSize = MaterialTheme.typography.h6.fontSize,
    fontWeight = fontWeight,
  )
