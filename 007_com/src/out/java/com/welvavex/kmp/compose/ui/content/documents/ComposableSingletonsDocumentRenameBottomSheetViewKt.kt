package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

/**
 * Shared composable lambdas for the document rename bottom sheet.
 */
internal object `ComposableSingletons$DocumentRenameBottomSheetViewKt` {
  // Close icon, 16dp
  internal val `lambda$456575564`: @Composable () -> Unit = {
    Icon(
      painter = painterResource(SharedRes.images.close),
      contentDescription = stringResource(SharedRes.strings.close),
      modifier = Modifier.size(16.dp)
    )
  }

  // Close icon used to clear the text field
  internal val `lambda$_900570286`: @Composable () -> Unit = {
    Icon(
      painter = painterResource(SharedRes.images.close),
      contentDescription = stringResource(SharedRes.strings.clear)
    )
  }
}
