/*
 * Holds fixed composable lambdas for the login screen, created once per object rather than on each
 * composition. Two draw full-size, bottom-aligned city images inside an AnimatedVisibility scope.
 * The rest are clear icons and an account-selector row.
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

object ComposableSingletonsLoginView {
    /**
     * The tint is read from LocalLoginViewColors.current when this composes, so it follows
     * whatever provider wraps the caller.
     */
    val lambda1232686761: @Composable AnimatedVisibilityScope.() -> Unit = {
        Image(
            painter = painterResource(SharedRes.images.login_bg_city_back),
            contentDescription = "login_bg_city_back",
            modifier = Modifier
                .fillMaxSize(),
            alignment = Alignment.BottomCenter,
            colorFilter = ColorFilter.tint(LocalLoginViewColors.current.cityBackImageTintColor)
        )
    }
    /**
     * Has the same size and alignment as the back layer, so the two images overlap. The caller's
     * placement order decides which one is on top.
     */
    val lambda187139456: @Composable AnimatedVisibilityScope.() -> Unit = {
        Image(
            painter = painterResource(SharedRes.images.login_bg_city_front),
            contentDescription = "login_bg_city_front",
            modifier = Modifier
                .fillMaxSize(),
            alignment = Alignment.BottomCenter,
            colorFilter = ColorFilter.tint(LocalLoginViewColors.current.cityFrontImageTintColor)
        )
    }
    /**
     * Uses the same image as lambda105787563, and only the content description differs.
     */
    val lambda496806462: @Composable () -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.ic_text_clear),
            contentDescription = "Remove organisation from history",
        )
    }
    /**
     * The RowScope receiver allows weight(1f), so the centred label fills all the width the arrow
     * leaves.
     */
    val lambda950076893: @Composable RowScope.() -> Unit = {
        Text(
            text = "Select Account",
            modifier = Modifier
                .weight(1f),
            textAlign = TextAlign.Center,
            style = ModusTheme.typography.body1
        )
        Icon(
            imageVector = Icons.Filled.ArrowDropDown,
            contentDescription = "Dropdown - Account Select"
        )
    }
    /**
     * Contains no click handler, so the caller supplies the clearing action.
     */
    val lambda105787563: @Composable () -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.ic_text_clear),
            contentDescription = "Login Text Clear",
        )
    }
}
