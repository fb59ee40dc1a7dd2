/*
 * Holds five composable lambdas for the login screen, each stored once in a field so every access
 * returns the same instance. Two draw full-size city images pinned to the bottom and tinted from
 * LocalLoginViewColors. Two show the same clear icon with different accessibility text. One lays
 * out a centred "Select Account" label with a drop-down arrow. The receiver type decides where
 * each fits: the AnimatedVisibilityScope lambdas go in animated visibility content, and the
 * RowScope lambda goes in a row.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.style.TextAlign
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.LocalLoginViewColors
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

// Shared composable lambdas used by the login view.
internal object `ComposableSingletons$LoginViewKt` {
  /**
   * Tint comes from LocalLoginViewColors when the content composes, so a colour change recolours
   * the back city image.
   */
  internal val `lambda$-1232686761`: @Composable AnimatedVisibilityScope.() -> Unit =
      @Composable
      {
    // BottomCenter keeps the skyline on the bottom edge when the image's aspect ratio differs from
    // the space it fills.
    Image(
      painter = painterResource(SharedRes.images.login_bg_city_back),
      contentDescription = "login_bg_city_back",
      modifier = Modifier.fillMaxSize(),
      alignment = Alignment.BottomCenter,
      colorFilter = ColorFilter.tint(LocalLoginViewColors.current.cityBackImageTintColor)
    )
  }

  /**
   * Uses the same size and alignment as the back image so the two layers line up. Only the tint
   * field differs.
   */
  internal val `lambda$187139456`: @Composable AnimatedVisibilityScope.() -> Unit =
      @Composable
      {
    Image(
      painter = painterResource(SharedRes.images.login_bg_city_front),
      contentDescription = "login_bg_city_front",
      modifier = Modifier.fillMaxSize(),
      alignment = Alignment.BottomCenter,
      colorFilter = ColorFilter.tint(LocalLoginViewColors.current.cityFrontImageTintColor)
    )
  }

  /**
   * No tint is given, so the Material3 Icon default, the current content colour, applies.
   */
  internal val `lambda$496806462`: @Composable () -> Unit = @Composable {
    Icon(
      painter =
      painterResource(SharedRes.images.ic_text_clear),
      contentDescription = "Remove organisation from history"
    )
  }

  /**
   * Uses the same painter as the history icon. Only the description read by accessibility services
   * differs.
   */
  internal val `lambda$-744063409`: @Composable () -> Unit = @Composable {
    Icon(
      painter =
      painterResource(SharedRes.images.ic_text_clear),
      contentDescription = "Login Text Clear"
    )
  }

  /**
   * weight needs the RowScope receiver. The text takes the width left after the arrow, so it is
   * centred in that space, not across the whole row.
   */
  internal val `lambda$-950076893`: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "Select Account",
      modifier = Modifier.weight(1.0f),
      textAlign = TextAlign.Center,
      style = ModusTheme.typography.body1
    )

    // Row measures unweighted children first, so the arrow keeps its natural size at the row's
    // end.
    Icon(
      imageVector = Icons.Filled.ArrowDropDown,
      contentDescription = "Dropdown - Account Select"
    )
  }
}
