/*
 * Holds composable lambdas as top-level properties, each of which, when invoked inside a
 * composition, calls one HomeScreen function that draws a tab icon or label. Because a top-level
 * val is initialized once, every read returns the same lambda instance, so callers can pass these
 * as slot content without creating a new lambda on each recomposition. There are three sets of
 * twelve, each covering the five sprint tabs and the exit tab; the sets make identical calls and
 * differ only in their numeric name suffixes and, in the last set, in declaration order.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable

// Shared icon and label content for the home screen tabs.

internal val sprint1TabIcon1958076188: @Composable (() -> Unit) = { HomeScreen.Sprint1TabIcon() }

internal val sprint1TabLabel1039207911: @Composable (() -> Unit) = { HomeScreen.Sprint1TabLabel() }

internal val sprint2TabIcon1990725517: @Composable (() -> Unit) = { HomeScreen.Sprint2TabIcon() }

internal val sprint2TabLabel457689040: @Composable (() -> Unit) = { HomeScreen.Sprint2TabLabel() }

internal val sprint3TabIcon2054140500: @Composable (() -> Unit) = { HomeScreen.Sprint3TabIcon() }

internal val sprint3TabLabel707790319: @Composable (() -> Unit) = { HomeScreen.Sprint3TabLabel() }

internal val sprint4TabIcon1804039221: @Composable (() -> Unit) = { HomeScreen.Sprint4TabIcon() }

internal val sprint4TabLabel957891598: @Composable (() -> Unit) = { HomeScreen.Sprint4TabLabel() }

internal val sprint5TabIcon1553937942: @Composable (() -> Unit) = { HomeScreen.Sprint5TabIcon() }

internal val sprint5TabLabel1207992877: @Composable (() -> Unit) = { HomeScreen.Sprint5TabLabel() }

internal val exitTabIcon1303836663: @Composable (() -> Unit) = { HomeScreen.ExitTabIcon() }

internal val exitTabLabel1458094156: @Composable (() -> Unit) = { HomeScreen.ExitTabLabel() }

/**
 * Second set makes the same twelve calls as the first, so which set a caller reads does not change
 * what is drawn, only which instance it holds.
 */
internal val sprint1TabIcon1520096951: @Composable (() -> Unit) = { HomeScreen.Sprint1TabIcon() }

internal val sprint1TabLabel1201396902: @Composable (() -> Unit) = { HomeScreen.Sprint1TabLabel() }

internal val sprint2TabIcon1645571250: @Composable (() -> Unit) = { HomeScreen.Sprint2TabIcon() }

internal val sprint2TabLabel1366080719: @Composable (() -> Unit) = { HomeScreen.Sprint2TabLabel() }

internal val sprint3TabIcon1895672529: @Composable (() -> Unit) = { HomeScreen.Sprint3TabIcon() }

internal val sprint3TabLabel1616181998: @Composable (() -> Unit) = { HomeScreen.Sprint3TabLabel() }

internal val sprint4TabIcon2145773808: @Composable (() -> Unit) = { HomeScreen.Sprint4TabIcon() }

internal val sprint4TabLabel1866283277: @Composable (() -> Unit) = { HomeScreen.Sprint4TabLabel() }

internal val sprint5TabIcon1899092209: @Composable (() -> Unit) = { HomeScreen.Sprint5TabIcon() }

internal val sprint5TabLabel2116384556: @Composable (() -> Unit) = { HomeScreen.Sprint5TabLabel() }

internal val exitTabIcon1648990930: @Composable (() -> Unit) = { HomeScreen.ExitTabIcon() }

internal val exitTabLabel1928481461: @Composable (() -> Unit) = { HomeScreen.ExitTabLabel() }

/**
 * Third set lists each tab's label before its icon; declaration order has no effect on what the
 * lambdas draw when invoked.
 */
internal val sprint1TabLabel2038862644: @Composable (() -> Unit) = { HomeScreen.Sprint1TabLabel() }

internal val sprint1TabIcon2123201080: @Composable (() -> Unit) = { HomeScreen.Sprint1TabIcon() }

internal val sprint2TabLabel1092967531: @Composable (() -> Unit) = { HomeScreen.Sprint2TabLabel() }

internal val sprint2TabIcon537825903: @Composable (() -> Unit) = { HomeScreen.Sprint2TabIcon() }

internal val sprint3TabLabel1008158060: @Composable (() -> Unit) = { HomeScreen.Sprint3TabLabel() }

internal val sprint3TabIcon453016432: @Composable (() -> Unit) = { HomeScreen.Sprint3TabIcon() }

internal val sprint4TabLabel923348589: @Composable (() -> Unit) = { HomeScreen.Sprint4TabLabel() }

internal val sprint4TabIcon368206961: @Composable (() -> Unit) = { HomeScreen.Sprint4TabIcon() }

internal val sprint5TabLabel838539118: @Composable (() -> Unit) = { HomeScreen.Sprint5TabLabel() }

internal val sprint5TabIcon283397490: @Composable (() -> Unit) = { HomeScreen.Sprint5TabIcon() }

internal val exitTabLabel753729647: @Composable (() -> Unit) = { HomeScreen.ExitTabLabel() }

internal val exitTabIcon198588019: @Composable (() -> Unit) = { HomeScreen.ExitTabIcon() }
