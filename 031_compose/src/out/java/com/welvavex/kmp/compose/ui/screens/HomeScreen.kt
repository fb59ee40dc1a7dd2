/*
 * Shows a home screen that switches among five sprint screens by tab, and adapts its navigation
 * controls to the window width. Content holds five saveable flags, one per tab. Each tab click
 * clears all five through resetTabs and then sets its own, so exactly one flag is true. The width
 * size class chooses a bottom NavigationBar under the content for Compact, a NavigationRail beside
 * it for Medium, or a permanent drawer for Expanded. All three layouts use the same click lambdas
 * and pass the same flags to SelectedTabView, and each also offers an Exit item that calls onBack.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.PermanentDrawerSheet
import androidx.compose.material3.PermanentNavigationDrawer
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass

/**
 * The home screen which uses tabs to organize several sprint screens.
 */
object HomeScreen {
  /** The route used by navigation to go to the home screen. */
  const val route: String = "/home"

  /** The title of the screen. */
  const val title: String = "Home"

  /**
   * The content for the screen.
   *
   * @param modifier The modifier for the screen.
   * @param onNavigate The callback that's called when a screen has a navigation item which goes to
   * a different screen.
   * @param onBack The callback that's called when a screen has a back/exit navigation item.
   */
  @Composable
  fun Content(
    modifier: Modifier = Modifier,
    onNavigate: (route: String) -> Unit = { },
    onBack: () -> Unit = { }
  ) {
    // This is read again on every composition, so resizing across a width class boundary switches
    // the navigation layout while the selection flags below keep their values.
    val windowSizeClass: WindowSizeClass = calculateWindowSizeClass()
    // The flags are declared before the layout branches and saved with rememberSaveable, so the
    // chosen tab survives both layout switches and saved-state restoration; Sprint 1 starts
    // selected so the first frame has content.
    var sprint1TabSelected by rememberSaveable { mutableStateOf(true) }
    var sprint2TabSelected by rememberSaveable { mutableStateOf(false) }
    var sprint3TabSelected by rememberSaveable { mutableStateOf(false) }
    var sprint4TabSelected by rememberSaveable { mutableStateOf(false) }
    var sprint5TabSelected by rememberSaveable { mutableStateOf(false) }
    // Every tab click runs this first; without it an earlier flag would stay true, two items would
    // be highlighted, and SelectedTabView would keep showing the lower-numbered sprint.
    val resetTabs = {
      sprint1TabSelected = false
      sprint2TabSelected = false
      sprint3TabSelected = false
      sprint4TabSelected = false
      sprint5TabSelected = false
    }
    // Exit leaves the flags untouched, so if the caller does not leave this screen the current tab
    // stays selected.
    val clickExit = {
      onBack()
    }
    // Example: with Sprint 1 selected, tapping Sprint 3 runs resetTabs (all false) and then sets
    // sprint3TabSelected, so recomposition highlights item 3 and shows Sprint3Screen; the other
    // four click handlers follow the same two steps.
    val clickSprint1 = {
      resetTabs.invoke()
      sprint1TabSelected = true
    }
    val clickSprint2 = {
      resetTabs.invoke()
      sprint2TabSelected = true
    }
    val clickSprint3 = {
      resetTabs.invoke()
      sprint3TabSelected = true
    }
    val clickSprint4 = {
      resetTabs.invoke()
      sprint4TabSelected = true
    }
    val clickSprint5 = {
      resetTabs.invoke()
      sprint5TabSelected = true
    }
    // Each branch builds the same six items (five sprints plus Exit) with the same handlers; only
    // the container and placement differ.
    when (windowSizeClass.widthSizeClass) {
      // Narrow windows put the content above a bottom navigation bar.
      WindowWidthSizeClass.Compact -> {
        Column(modifier = modifier.fillMaxSize()) {
          // weight(1f) gives the content all the height the NavigationBar does not use, which
          // keeps the bar pinned to the bottom of the column.
          Box(modifier = Modifier.weight(1f)) {
            SelectedTabView(
              onNavigate = onNavigate,
              sprint1TabSelected = sprint1TabSelected,
              sprint2TabSelected = sprint2TabSelected,
              sprint3TabSelected = sprint3TabSelected,
              sprint4TabSelected = sprint4TabSelected,
              sprint5TabSelected = sprint5TabSelected
            )
          }
          // Item order matches the sprint order, and each item pairs its own flag with its own
          // click handler; a mismatch would highlight one tab while showing another.
          NavigationBar {
            NavigationBarItem(
              selected = sprint1TabSelected,
              onClick = clickSprint1,
              icon = {
                Sprint1TabIcon()
              },
              label = {
                Sprint1TabLabel()
              }
            )
            NavigationBarItem(
              selected = sprint2TabSelected,
              onClick = clickSprint2,
              icon = {
                Sprint2TabIcon()
              },
              label = {
                Sprint2TabLabel()
              }
            )
            NavigationBarItem(
              selected = sprint3TabSelected,
              onClick = clickSprint3,
              icon = {
                Sprint3TabIcon()
              },
              label = {
                Sprint3TabLabel()
              }
            )
            NavigationBarItem(
              selected = sprint4TabSelected,
              onClick = clickSprint4,
              icon = {
                Sprint4TabIcon()
              },
              label = {
                Sprint4TabLabel()
              }
            )
            NavigationBarItem(
              selected = sprint5TabSelected,
              onClick = clickSprint5,
              icon = {
                Sprint5TabIcon()
              },
              label = {
                Sprint5TabLabel()
              }
            )
            // Exit is always passed selected = false, so it is never highlighted and only forwards
            // to onBack.
            NavigationBarItem(
              selected = false,
              onClick = clickExit,
              icon = {
                ExitTabIcon()
              },
              label = {
                ExitTabLabel()
              }
            )
          }
        }
      }
      // Medium widths place a vertical rail at the leading edge with the content beside it.
      WindowWidthSizeClass.Medium -> {
        // The caller's modifier goes on the Row, and the rail comes first so it sits at the
        // leading edge.
        Row(modifier = modifier) {
          // fillMaxHeight stretches the rail to the full height of the Row.
          NavigationRail(modifier = Modifier.fillMaxHeight()) {
            NavigationRailItem(
              selected = sprint1TabSelected,
              onClick = clickSprint1,
              icon = {
                Sprint1TabIcon()
              },
              label = {
                Sprint1TabLabel()
              }
            )
            NavigationRailItem(
              selected = sprint2TabSelected,
              onClick = clickSprint2,
              icon = {
                Sprint2TabIcon()
              },
              label = {
                Sprint2TabLabel()
              }
            )
            NavigationRailItem(
              selected = sprint3TabSelected,
              onClick = clickSprint3,
              icon = {
                Sprint3TabIcon()
              },
              label = {
                Sprint3TabLabel()
              }
            )
            NavigationRailItem(
              selected = sprint4TabSelected,
              onClick = clickSprint4,
              icon = {
                Sprint4TabIcon()
              },
              label = {
                Sprint4TabLabel()
              }
            )
            NavigationRailItem(
              selected = sprint5TabSelected,
              onClick = clickSprint5,
              icon = {
                Sprint5TabIcon()
              },
              label = {
                Sprint5TabLabel()
              }
            )
            // As in the compact bar, Exit is never shown as selected.
            NavigationRailItem(
              selected = false,
              onClick = clickExit,
              icon = {
                ExitTabIcon()
              },
              label = {
                ExitTabLabel()
              }
            )
          }
          // weight(1f) gives the selected sprint screen all the width the rail leaves.
          Box(modifier = Modifier.weight(1f)) {
            SelectedTabView(
              onNavigate = onNavigate,
              sprint1TabSelected = sprint1TabSelected,
              sprint2TabSelected = sprint2TabSelected,
              sprint3TabSelected = sprint3TabSelected,
              sprint4TabSelected = sprint4TabSelected,
              sprint5TabSelected = sprint5TabSelected
            )
          }
        }
      }
      // Wide windows keep a drawer always visible instead of a bar or rail.
      WindowWidthSizeClass.Expanded -> {
        // The drawer never collapses; its content slot holds the selected sprint screen, and the
        // caller's modifier is applied with fillMaxHeight.
        PermanentNavigationDrawer(
          drawerContent = {
            PermanentDrawerSheet {
              // Column stacks the drawer items top to bottom in the same order as the bar and
              // rail.
              Column {
                NavigationDrawerItem(
                  label = {
                    Sprint1TabLabel()
                  },
                  selected = sprint1TabSelected,
                  onClick = clickSprint1,
                  icon = {
                    Sprint1TabIcon()
                  }
                )
                NavigationDrawerItem(
                  label = {
                    Sprint2TabLabel()
                  },
                  selected = sprint2TabSelected,
                  onClick = clickSprint2,
                  icon = {
                    Sprint2TabIcon()
                  }
                )
                NavigationDrawerItem(
                  label = {
                    Sprint3TabLabel()
                  },
                  selected = sprint3TabSelected,
                  onClick = clickSprint3,
                  icon = {
                    Sprint3TabIcon()
                  }
                )
                NavigationDrawerItem(
                  label = {
                    Sprint4TabLabel()
                  },
                  selected = sprint4TabSelected,
                  onClick = clickSprint4,
                  icon = {
                    Sprint4TabIcon()
                  }
                )
                NavigationDrawerItem(
                  label = {
                    Sprint5TabLabel()
                  },
                  selected = sprint5TabSelected,
                  onClick = clickSprint5,
                  icon = {
                    Sprint5TabIcon()
                  }
                )
                // Exit again uses a fixed selected = false and calls onBack.
                NavigationDrawerItem(
                  label = {
                    ExitTabLabel()
                  },
                  selected = false,
                  onClick = clickExit,
                  icon = {
                    ExitTabIcon()
                  }
                )
              }
            }
          },
          modifier = modifier.fillMaxHeight()
        ) {
          // Here the sprint screen fills the drawer's main area, so no weight wrapper is needed.
          SelectedTabView(
            onNavigate = onNavigate,
            sprint1TabSelected = sprint1TabSelected,
            sprint2TabSelected = sprint2TabSelected,
            sprint3TabSelected = sprint3TabSelected,
            sprint4TabSelected = sprint4TabSelected,
            sprint5TabSelected = sprint5TabSelected
          )
        }
      }
    }
  }

  /**
   * The exit tab icon.
   */
  @Composable
  fun ExitTabIcon() {
    // Each layout uses this icon for its Exit item; contentDescription gives the icon its
    // accessibility text.
    Icon(
      imageVector = Icons.Default.ExitToApp,
      contentDescription = "Exit"
    )
  }

  /**
   * The exit tab label.
   */
  @Composable
  fun ExitTabLabel() {
    // The label text matches the icon's contentDescription.
    Text("Exit")
  }

  /**
   * The content for the selected tab.
   *
   * @param onNavigate The callback that's called when a screen has a navigation item which goes to
   * a different screen.
   * @param sprint1TabSelected Whether sprint 1 is selected.
   * @param sprint2TabSelected Whether sprint 2 is selected.
   * @param sprint3TabSelected Whether sprint 3 is selected.
   * @param sprint4TabSelected Whether sprint 4 is selected.
   * @param sprint5TabSelected Whether sprint 5 is selected.
   */
  @Composable
  private fun SelectedTabView(
    onNavigate: (route: String) -> Unit,
    sprint1TabSelected: Boolean,
    sprint2TabSelected: Boolean,
    sprint3TabSelected: Boolean,
    sprint4TabSelected: Boolean,
    sprint5TabSelected: Boolean
  ) {
    // Flags are checked in order from 1 to 5 and the first true one wins; since Content keeps
    // exactly one true, only one branch matches, and if none were true nothing would be drawn.
    if (sprint1TabSelected) {
      // onNavigate is passed through unchanged, so sprint screens can move to other routes without
      // this screen handling it.
      Sprint1Screen.Content(onNavigate = onNavigate)
    } else if (sprint2TabSelected) {
      Sprint2Screen.Content(onNavigate = onNavigate)
    } else if (sprint3TabSelected) {
      Sprint3Screen.Content(onNavigate = onNavigate)
    } else if (sprint4TabSelected) {
      Sprint4Screen.Content(onNavigate = onNavigate)
    } else if (sprint5TabSelected) {
      Sprint5Screen.Content(onNavigate = onNavigate)
    }
  }

  /**
   * The sprint 1 tab icon.
   */
  @Composable
  fun Sprint1TabIcon() {
    // Sprints 1 to 4 share the Person icon, so the label and contentDescription are what tell them
    // apart.
    Icon(
      imageVector = Icons.Default.Person,
      contentDescription = "Sprint 1"
    )
  }

  /**
   * The sprint 1 tab label.
   */
  @Composable
  fun Sprint1TabLabel() {
    // Each label repeats its icon's contentDescription so screen readers and sighted users see the
    // same name.
    Text("Sprint 1")
  }

  /**
   * The sprint 2 tab icon.
   */
  @Composable
  fun Sprint2TabIcon() {
    // Same Person icon as Sprint 1; only the description differs.
    Icon(
      imageVector = Icons.Default.Person,
      contentDescription = "Sprint 2"
    )
  }

  /**
   * The sprint 2 tab label.
   */
  @Composable
  fun Sprint2TabLabel() {
    Text("Sprint 2")
  }

  /**
   * The sprint 3 tab icon.
   */
  @Composable
  fun Sprint3TabIcon() {
    // Same Person icon; the description names Sprint 3.
    Icon(
      imageVector = Icons.Default.Person,
      contentDescription = "Sprint 3"
    )
  }

  /**
   * The sprint 3 tab label.
   */
  @Composable
  fun Sprint3TabLabel() {
    Text("Sprint 3")
  }

  /**
   * The sprint 4 tab icon.
   */
  @Composable
  fun Sprint4TabIcon() {
    // Same Person icon; the description names Sprint 4.
    Icon(
      imageVector = Icons.Default.Person,
      contentDescription = "Sprint 4"
    )
  }

  /**
   * The sprint 4 tab label.
   */
  @Composable
  fun Sprint4TabLabel() {
    Text("Sprint 4")
  }

  /**
   * The sprint 5 tab icon.
   */
  @Composable
  fun Sprint5TabIcon() {
    // Sprint 5 is the only tab with the List icon, so it looks different from the other four.
    Icon(
      imageVector = Icons.Default.List,
      contentDescription = "Sprint 5"
    )
  }

  /**
   * The sprint 5 tab label.
   */
  @Composable
  fun Sprint5TabLabel() {
    // This text appears in the bar, rail and drawer alike.
    Text("Sprint 5")
  }
}
