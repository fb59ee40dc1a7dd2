/*
 * Holds ready-made composable lambdas for a filter icon with a dot badge, a sort-by label and a
 * drop-down arrow. The lambda at the top composes three others: a 30dp BadgedBox whose badge
 * lambda draws a Badge that in turn draws the blue-dot icon, and whose content lambda draws the
 * filter icon. The label and arrow lambdas are not referenced inside this object.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

internal object `ComposableSingletons$TypeViewDomainItemsComposableKt` {
  
  /**
   * The later properties named here are read only when this lambda runs, by which point the
   * object's initializer has assigned every property.
   */
  internal val `lambda$607596674`: @Composable () -> Unit = { 
      BadgedBox(
        badge = `ComposableSingletons$TypeViewDomainItemsComposableKt`.`lambda$-640163078`,
        modifier = Modifier.size(30.dp),
        content = `ComposableSingletons$TypeViewDomainItemsComposableKt`.`lambda$1554472700`
      )
    }
  
  /**
   * Shrinks the badge to 9dp and moves it 4dp left and 6dp down from where BadgedBox puts it, so
   * the dot overlaps the 28dp filter icon.
   */
  internal val `lambda$-640163078`: @Composable BoxScope.() -> Unit = { 
      Badge (
        modifier = Modifier
          .size(9.dp)
          .offset(
            x = -(4.dp),
            y = 6.dp
          ),
        backgroundColor = ModusTheme.colors.primary,
        content = `ComposableSingletons$TypeViewDomainItemsComposableKt`.`lambda$1497399341`
      )
    }
  
  internal val `lambda$-1300160053`: @Composable () -> Unit = { 
      ModusText (
        content = text(SharedRes.strings.sort_by) + " (1)", // sort count is fixed at 1
        style = ModusTheme.typography.button2,
        color = ModusTheme.colors.onSurface,
        
      )
    }
  
  internal val `lambda$-1801168433`: @Composable () -> Unit = { 
      Icon (
        modifier = Modifier.kmpTestTag("SortByChipDropDownIcon"),
        tint = ModusTheme.colors.onSurface,
        imageVector = Icons.Default.ArrowDropDown,
        contentDescription = "Sort By Drop Down Icon"
      )
    }
  
  /**
   * Typed with a RowScope receiver because it is passed as the Badge's content.
   */
  internal val `lambda$1497399341`: @Composable RowScope.() -> Unit = { 
      Icon (
        tint = ModusTheme.colors.primary,
        painter = painterResource(SharedRes.images.ic_blue_dot),
        contentDescription = "All Filter Applied Icon"
      )
    }
  
  /**
   * At 28dp this icon leaves 2dp of the 30dp BadgedBox unused.
   */
  internal val `lambda$1554472700`: @Composable BoxScope.() -> Unit = { 
      Icon (
        modifier = Modifier.size(28.dp),
        tint = ModusTheme.colors.onTertiary,
        painter = painterResource(SharedRes.images.ic_filter),
        contentDescription = "FilterBar Filter Icon"
      )
    }
}
