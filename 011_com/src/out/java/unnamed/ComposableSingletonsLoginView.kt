/*
 * Keeps the login screen's composable lambdas as single stored instances. Two fill the screen with
 * bottom-aligned city images tinted from `LocalLoginViewColors` inside an
 * `AnimatedVisibilityScope`. Two show the same text-clear icon under different descriptions, and
 * one lays out an account-selection label beside a dropdown arrow in a row.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.style.TextAlign

import com.welvavex.kmp.compose.theme.LocalLoginViewColors
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.painterResource

/**
 * Each lambda is a `val`, so it is allocated once and reused. The tint colors are still read from
 * the composition local on every invocation, so color changes take effect.
 */
object `ComposableSingletons$LoginViewKt` {
  // Back city layer of the login background, tinted by the login view colors.
  internal val `lambda$-1232686761`: @Composable AnimatedVisibilityScope.() -> Unit = {
    Image(
        painter = painterResource(SharedRes.images.login_bg_city_back),
        contentDescription = "login_bg_city_back",
        modifier = Modifier.fillMaxSize(),
        alignment = Alignment.BottomCenter,
        colorFilter = ColorFilter.tint(color = LocalLoginViewColors.current.cityBackImageTintColor),
    )
  }

  // Front city layer of the login background, tinted by the login view colors.
  internal val `lambda$187139456`: @Composable AnimatedVisibilityScope.() -> Unit = {
    Image(
        painter = painterResource(SharedRes.images.login_bg_city_front),
        contentDescription = "login_bg_city_front",
        modifier = Modifier.fillMaxSize(),
        alignment = Alignment.BottomCenter,
        colorFilter = ColorFilter.tint(color = LocalLoginViewColors.current.cityFrontImageTintColor),
    )
  }

  /**
   * Uses the same clear image as the next lambda. Its description tells accessibility services
   * that this one removes an organisation from history.
   */
  internal val `lambda$-304260899`: @Composable () -> Unit = {
    Icon(
        painter = painterResource(SharedRes.images.ic_text_clear),
        contentDescription = "Remove organisation from history",
    )
  }

  /**
   * Described for clearing login text, so the two clear icons stay distinguishable to screen
   * readers.
   */
  internal val `lambda$754015020`: @Composable () -> Unit = {
    Icon(painter = painterResource(SharedRes.images.ic_text_clear), contentDescription = "Login Text Clear")
  }

  /**
   * The `RowScope` receiver is needed for `weight`. The text takes weight 1 and fills all width
   * left after the icon, which keeps its natural size at the end of the row. `TextAlign.Center`
   * then centers the label within that space.
   */
  internal val `lambda$-950076893`: @Composable RowScope.() -> Unit = {
    Text(
        text = "Select Account",
        modifier = Modifier.weight(weight = 1F),
        textAlign = TextAlign.Center,
        style = ModusTheme.typography.body1,
    )
    Icon(
        imageVector = Icons.Filled.ArrowDropDown,
        contentDescription = "Dropdown - Account Select",
    )
  }
}
