/*
 * Holds two composable lambdas as mutable properties: one shows the weather location search text,
 * the other a search icon.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

internal object `ComposableSingletons$WeatherLocationSearchSheetKt` {
  /**
   * The text uses the theme's unselected tint rather than the default content colour.
   */
  var `lambda$1653278801` : @Composable () -> Unit = { 
      ModusText(
          text = text(SharedRes.strings.weather_search_location),
          color = ModusTheme.colors.modusUnselectedTint
      )

  }
  /**
   * contentDescription is null, so accessibility services treat the icon as decorative.
   */
  var `lambda$_210938030` : @Composable () -> Unit = { 
      Icon(painter = painterResource(SharedRes.images.ic_search), contentDescription = null)

  }
}
