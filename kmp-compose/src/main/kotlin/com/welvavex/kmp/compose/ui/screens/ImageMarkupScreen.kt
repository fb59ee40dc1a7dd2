package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.content.imagemarkup.ImageMarkupState
import com.welvavex.kmp.compose.ui.content.imagemarkup.ImageMarkupView

/**
 * Screen for editing images with markup features.
 * Provides a complete image markup editing experience.
 */
object ImageMarkupScreen {
  const val route = "/image-markup"
  const val title = "Image Markup"

  /**
   * Composable content for the Image Markup screen.
   *
   * This is a demonstration/placeholder implementation.
   * When integrating with your app, create a state object (ImageMarkupState)
   * and manage it in your ViewModel or state hoisting pattern.
   */
  @Composable
  fun Content(
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
  ) {
    // This is remembered, so recomposition keeps the same state and any markup
    // made so far.
    val state = remember { ImageMarkupState() }

    // The marked-up image is not saved here.
    ImageMarkupView(
      modifier = modifier,
      imageMarkupState = state,
      path = "markup.jpg",
      onBack = onBack,
      onSave = {},
    )
  }
}
