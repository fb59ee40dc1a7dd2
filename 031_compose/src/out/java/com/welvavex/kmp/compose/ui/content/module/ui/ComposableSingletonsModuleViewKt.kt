/*
 * Holds four fixed composable lambdas as properties of one object, so each is built once and the
 * same instance is handed to every slot that uses it. Each lambda draws an icon or a drag handle,
 * and reads its colors from ModusTheme each time it composes.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

internal object `ComposableSingletons$ModuleViewKt` {
  /**
   * Has a RowScope receiver, so it fits only slots that supply a Row scope; no size modifier is
   * set on the blue dot.
   */
  val `lambda$437432599`: @Composable() (RowScope.() -> Unit) =
    {
      Icon(
        painter = painterResource(SharedRes.images.ic_blue_dot),
        contentDescription = "All Filter Applied Icon",
        modifier = Modifier,
        tint = ModusTheme.colors.primary,
      )
    }

  /**
   * Has a BoxScope receiver; the filter icon is fixed at 28 dp on each side.
   */
  val `lambda$1700726413`: @Composable() (BoxScope.() -> Unit) =
    {
      Icon(
        painter = painterResource(SharedRes.images.ic_filter),
        contentDescription = "FilterBar Filter Icon",
        modifier = Modifier.size(size = 28.dp),
        tint = ModusTheme.colors.onTertiary,
      )
    }

  /**
   * Has no receiver, so any plain composable slot can take this dropdown arrow.
   */
  val `lambda$-1985198959`: @Composable() (() -> Unit) =
    {
      Icon(
        imageVector = Icons.Default.ArrowDropDown,
        contentDescription = "Sort By Drop Down Icon",
        modifier = Modifier.kmpTestTag("SortByChipDropDownIcon"),
        tint = ModusTheme.colors.onSurface,
      )
    }

  /**
   * The row spans the full width on the surface color, which centers the handle horizontally and
   * keeps it at the top.
   */
  val `lambda$-1341660267`: @Composable() (() -> Unit) =
    {
      Row(
        modifier = Modifier.fillMaxWidth()
          .background(color = ModusTheme.colors.surface),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
      ) {
        // The handle is 64 dp wide and 5 dp tall, in the divider color.
        BottomSheetDefaults.DragHandle(
          width = 64.dp,
          height = 5.dp,
          color = ModusTheme.colors.modusDividerColor,
        )
      }
    }
}
