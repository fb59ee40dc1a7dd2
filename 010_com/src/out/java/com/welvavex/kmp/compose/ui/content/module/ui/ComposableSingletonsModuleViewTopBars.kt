/*
 * Holds ready-made slot contents for the module view top bars: close, back, search, overflow and
 * clear icons, a search placeholder and a legend title. Each is a @Composable () -> Unit value
 * created once with the object, so the same lambda instance can be passed into a slot on every
 * recomposition.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

// Shared composable content used by the module view top bars.
@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
internal object `ComposableSingletons$ModuleViewTopBarsKt` {
    /**
     * The close icon is 15 dp, smaller than the 24 dp icons below, and tinted with the surface
     * colour. Its null description marks it as decorative, so accessibility services skip it.
     */
    internal val `lambda$242887254`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.close),
            contentDescription = null,
            modifier = Modifier.size(size = 15.dp),
            tint = ModusTheme.colors.surface,
        )
    }

    /**
     * No size modifier is set, so the size comes from Icon's defaults and the painter.
     */
    internal val `lambda$-1998857610`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.arrow_back),
            contentDescription = "TopBar Back Button",
            tint = ModusTheme.colors.onPrimary,
        )
    }

    /**
     * This has the same size and tint as the overflow icons, but a different description.
     */
    internal val `lambda$-1785618168`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.ic_search),
            contentDescription = "TopBar Search Icon Button",
            modifier = Modifier.size(size = 24.dp),
            tint = ModusTheme.colors.onPrimary,
        )
    }

    /**
     * Its content is identical to the value held by lambda$1615504890, though each is a separate
     * instance.
     */
    internal val `lambda$-1130138754`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.ic_more_vertical),
            contentDescription = "TopBar More Icon Button",
            modifier = Modifier.size(size = 24.dp),
            tint = ModusTheme.colors.onPrimary,
        )
    }

    /**
     * The placeholder is read through text() from the shared strings at a fixed 14 sp.
     */
    internal val `lambda$-1508322176`: @Composable () -> Unit = {
        Text(
            text = text(resource = SharedRes.strings.documents_search_placeholder),
            fontSize = 14.sp,
        )
    }

    /**
     * This search icon has a null description and the outline tint, unlike the on-primary search
     * action icon above.
     */
    internal val `lambda$-1644349473`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.ic_search),
            contentDescription = null,
            modifier = Modifier.size(size = 24.dp),
            tint = ModusTheme.colors.outline,
        )
    }

    /**
     * The description comes from shared string resources, not a fixed English string. kmpTestTag
     * lets UI tests find it as topBarBackButton.
     */
    internal val `lambda$-1260959060`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.arrow_back),
            contentDescription = text(
                resource = SharedRes.strings.previous_folder_button_content_description,
            ),
            modifier = Modifier
                .size(size = 24.dp)
                .kmpTestTag(testTag = "topBarBackButton"),
            tint = ModusTheme.colors.onTertiary,
        )
    }

    internal val `lambda$1615504890`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.ic_more_vertical),
            contentDescription = "TopBar More Icon Button",
            modifier = Modifier.size(size = 24.dp),
            tint = ModusTheme.colors.onPrimary,
        )
    }

    /**
     * The legend title fills the full width in the onTertiary colour, which is also used by the
     * folder back icon.
     */
    internal val `lambda$311570722`: @Composable () -> Unit = {
        ModusText(
            text = text(resource = SharedRes.strings.legend),
            style = ModusTheme.typography.h3,
            modifier = Modifier.fillMaxWidth(),
            color = ModusTheme.colors.onTertiary,
        )
    }

    /**
     * The vector comes from the Material icon set rather than a shared painter. With no tint, Icon
     * uses its default content colour.
     */
    internal val `lambda$-1685479581`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = "Close",
        )
    }
}
