/*
 * Keeps a single composable row lambda that shows the localized "add" label in upper case through
 * AssetTextView, using the theme's primary color.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.asset

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.LocalizedString
import java.util.Locale

/**
 * Locale.ROOT keeps the uppercasing the same on every device locale. The padding and vertical
 * centering rely on the lambda's RowScope receiver.
 */
object ComposableSingletonsTypeViewAssetsComposableKt {
  // Content of the "add" text button
  internal val `lambda-1`: @Composable RowScope.() -> Unit = {
      val textButtonText = LocalizedString.add.uppercase(Locale.ROOT)
      val modifier = Modifier.padding(5.dp).align(Alignment.CenterVertically)
      AssetTextView(textButtonText, modifier,
          color = ModusTheme.colors.primary)
  }
}
