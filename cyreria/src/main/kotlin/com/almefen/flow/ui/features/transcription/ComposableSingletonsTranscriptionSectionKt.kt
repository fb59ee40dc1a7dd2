/*
 * Holds fixed composable lambdas for the transcription section: a centered progress spinner for
 * lazy list items, two identical "Retry" labels for row content, and 16dp copy and more-options
 * icons. Each lambda lives in a private val and is returned by its getter, so every call hands
 * back the same instance.
 */
package com.almefen.flow.ui.features.transcription

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.document_copy
import com.almefen.flow.ui.foundation.resources.ic_more_vert
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.jetbrains.compose.resources.painterResource

/** Shared composable lambdas used by the transcription section. */
object `ComposableSingletons$TranscriptionSectionKt` {

  /**
   * fillMaxWidth stretches the item across the list, padding insets it by 16dp, and
   * wrapContentWidth then lets the spinner keep its own width, centered within that padded span.
   */
  private val featuresLambda74705521: @Composable LazyItemScope.() -> Unit = {
    CircularProgressIndicator(
      modifier =
        Modifier
          .fillMaxWidth()
          .padding(16.dp)
          .wrapContentWidth(Alignment.CenterHorizontally)
    )
  }

  fun `getLambda$_74705521$features`(): @Composable LazyItemScope.() -> Unit = featuresLambda74705521

  /**
   * Needs a RowScope receiver, so it only fits row content slots.
   */
  private val featuresLambda815555355: @Composable RowScope.() -> Unit = {
    Text( text = "Retry" )
  }

  fun `getLambda$815555355$features`(): @Composable RowScope.() -> Unit = featuresLambda815555355

  /**
   * Identical to the lambda above but a separate instance, so editing one label leaves the other
   * unchanged.
   */
  private val featuresLambda656146379: @Composable RowScope.() -> Unit = {
    Text( text = "Retry" )
  }

  fun `getLambda$_656146379$features`(): @Composable RowScope.() -> Unit = featuresLambda656146379

  /**
   * The tint is read from AppTheme inside the lambda, so it takes the current theme's onSurface
   * color at 60% opacity when composed.
   */
  private val featuresLambda1031323101: @Composable () -> Unit = {
    Icon(
      painter =
        painterResource(
          resource = Res.drawable.document_copy,
        ),
      contentDescription = "Copy",
      modifier = Modifier.size(16.dp),
      tint = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f)
    )
  }

  fun `getLambda$1031323101$features`(): @Composable () -> Unit = featuresLambda1031323101

  /**
   * Uses the same size and tint as the copy icon, so change both together to keep them matching.
   */
  private val featuresLambda475780765: @Composable () -> Unit = {
    Icon(
      painter =
        painterResource(
          resource = Res.drawable.ic_more_vert,
        ),
      contentDescription = "More options",
      modifier = Modifier.size(16.dp),
      tint = AppTheme.colorScheme.onSurface.copy(alpha = 0.6f)
    )
  }

  fun `getLambda$_475780765$features`(): @Composable () -> Unit = featuresLambda475780765
}
