/*
 * Stores each main destination's screen content as one fixed value in the shape a Navigation
 * Compose destination takes: a composable run inside an AnimatedContentScope with the current
 * NavBackStackEntry. All entries but the notes one ignore the entry and call their screen with no
 * arguments.
 */
package com.almefen.flow.ui.features.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import com.almefen.flow.core.presentation.navigation.Destination
import com.almefen.flow.ui.features.dictionary.DictionaryScreen
import com.almefen.flow.ui.features.home.HomeScreen
import com.almefen.flow.ui.features.notes.editor.QuickNoteEditorScreen
import com.almefen.flow.ui.features.notes.list.NotesScreen
import com.almefen.flow.ui.features.notes.meeting.MeetingNoteDetailScreen
import com.almefen.flow.ui.features.notes.meeting.MeetingRecorderScreen
import com.almefen.flow.ui.features.style.StyleScreen

internal object ComposableSingletonsMainContentDestinations {

  /**
   * The trailing Unit is the lambda's result, as its declared type requires, and every entry here
   * ends this way.
   */
  internal val lambda408390542: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    HomeScreen()
    Unit
  }

  internal val lambda10308069: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    DictionaryScreen()
    Unit
  }

  /**
   * Decodes the entry's arguments into a Destination.Main.Notes route and hands the tab from its
   * tabType() to NotesScreen, so the list shown depends on how the destination was opened.
   */
  internal val lambda1039561146: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val route = it.toRoute<Destination.Main.Notes>()
    NotesScreen(route.tabType())
    Unit
  }

  internal val lambda2089430361: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    QuickNoteEditorScreen()
    Unit
  }

  internal val lambda1155667720: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    MeetingRecorderScreen()
    Unit
  }

  /**
   * ReferralInfoDialog needs no import because it is in this same package.
   */
  internal val lambda1993939925: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ReferralInfoDialog()
    Unit
  }

  internal val lambda1251158156: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    StyleScreen()
    Unit
  }

  internal val lambda201288941: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    MeetingNoteDetailScreen()
    Unit
  }
}
