/*
 * Holds four identical destination contents for the mobile navigation host. Each draws only an
 * empty Box and ignores its NavBackStackEntry, so any destination using one shows a blank
 * full-size area.
 */
package com.almefen.flow.ui.features.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry

internal object ComposableSingletonsMobileMainNavHost {

  /**
   * With no content given, the Box draws nothing. fillMaxSize makes it take the whole space the
   * host gives the destination.
   */
  internal val lambda1500055426: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    Box(Modifier.fillMaxSize())
    Unit
  }

  internal val lambda2004884213: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    Box(Modifier.fillMaxSize())
    Unit
  }

  internal val lambda143516618: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    Box(Modifier.fillMaxSize())
    Unit
  }

  internal val lambda2003049847: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    Box(Modifier.fillMaxSize())
    Unit
  }
}
