/*
 * Holds the microphone selection dialog's button labels, close glyph and drag handle as lambdas
 * created once in private fields. Internal getters return those same instances, so every caller
 * shares one lambda object.
 */
package com.almefen.flow.ui.features.setting.microphone

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.almefen.flow.ui.foundation.components.custom.GradientText
import com.almefen.flow.ui.foundation.theme.AppTheme

internal object `ComposableSingletons$MicrophoneSelectionDialogKt` {
  /**
   * Has a RowScope receiver, so it fits row-based button content.
   */
  private val lambda_1082526695: @Composable RowScope.() -> Unit = {
      Text("Save", color = Color.White)
  }

  /**
   * Close-control content: a single glyph in titleMedium, tinted onSurface at 60% alpha.
   */
  private val lambda_86698985: @Composable RowScope.() -> Unit = {
      Text("\u2715", style = MaterialTheme.typography.titleMedium, color = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f))
  }

  /**
   * Gradient variant of the Save label; without a RowScope receiver it suits plain composable
   * slots.
   */
  private val lambda_274679533: @Composable () -> Unit = {
      GradientText("Save", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium))
  }

  /**
   * The 2 dp radius on a 4 dp tall bar fully rounds its ends; padding gives 20 dp total height.
   */
  private val lambda_1255535175: @Composable () -> Unit = {
      // Small rounded handle bar
      Box(Modifier.padding(top = 12.dp, bottom = 4.dp).width(40.dp).height(4.dp).background(AppTheme.colorScheme.onSurface.copy(alpha = 0.2f), RoundedCornerShape(2.dp)))
  }

  /**
   * The name's minus sign is absent from the field it returns.
   */
  internal val `lambda$-1255535175`: @Composable () -> Unit
    get() = lambda_1255535175

  internal val `lambda$86698985`: @Composable RowScope.() -> Unit
    get() = lambda_86698985

  internal val `lambda$274679533`: @Composable () -> Unit
    get() = lambda_274679533

  internal val `lambda$-1082526695`: @Composable RowScope.() -> Unit
    get() = lambda_1082526695

  /**
   * Uses the theme's default text color, unlike the white Save label.
   */
  private val lambda2000734354: @Composable RowScope.() -> Unit = {
      Text("Cancel", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium))
  }

  internal val `lambda$2000734354`: @Composable RowScope.() -> Unit
    get() = lambda2000734354
}
