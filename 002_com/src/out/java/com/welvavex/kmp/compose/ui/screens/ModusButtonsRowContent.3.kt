/*
 * Renders one row of five stacked buttons that share the same label, icon, enabled flag and
 * dark-theme flag and differ only in style. Any of them flips a shared image-visibility flag.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.modus.ModusStackedButton
import com.welvavex.kmp.compose.modus.StackedButtonStyle

/**
 * The three states are owned by the caller, so the toggle done here is seen by whoever else reads
 * showImage.
 */
class ModusStackedButtonsRowContent(
  private val enabled: MutableState<Boolean>,
  private val darkThemeEnabled: MutableState<Boolean>,
  private val showImage: MutableState<Boolean>,
) : ContainerRowContent {
  @Composable
  override operator fun invoke(containerRow: RowScope) {
    // The buttons are placed in the caller's row in the order they are called: primary, secondary,
    // text-only, outline, error.
    with(containerRow) {
      ModusStackedButton(
        "Search",
        Icons.Filled.Search,
        StackedButtonStyle.PRIMARY,
        enabled.value,
        darkThemeEnabled.value,
      ) {
        // Flips the value rather than setting it, so a second click from any button restores the
        // previous value.
        showImage.value = !showImage.value
      }
      ModusStackedButton(
        "Search",
        Icons.Filled.Search,
        StackedButtonStyle.SECONDARY,
        enabled.value,
        darkThemeEnabled.value,
      ) {
        showImage.value = !showImage.value
      }
      ModusStackedButton(
        "Search",
        Icons.Filled.Search,
        StackedButtonStyle.TEXT_ONLY,
        enabled.value,
        darkThemeEnabled.value,
      ) {
        showImage.value = !showImage.value
      }
      ModusStackedButton(
        "Search",
        Icons.Filled.Search,
        StackedButtonStyle.OUTLINE,
        enabled.value,
        darkThemeEnabled.value,
      ) {
        showImage.value = !showImage.value
      }
      ModusStackedButton(
        "Search",
        Icons.Filled.Search,
        StackedButtonStyle.ERROR,
        enabled.value,
        darkThemeEnabled.value,
      ) {
        // The error-styled button toggles the same flag as the others, not a separate one.
        showImage.value = !showImage.value
      }
    }
  }
}
