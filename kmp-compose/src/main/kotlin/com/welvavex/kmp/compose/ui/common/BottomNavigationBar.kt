/*
 * Builds a four-tab bottom navigation screen: a fixed list of tab descriptors feeds a Material 3
 * NavigationBar, and one saveable index records the chosen tab. Clicking a tab writes its list
 * position into that index. That change recomposes the bar, swapping filled and outline icons, and
 * the body, which shows the chosen tab's title.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

@Composable
fun BottomNavigationBar() {
	// The list is rebuilt on every recomposition, and its order matters: selection and the body
	// lookup use the forEachIndexed position, not the first constructor argument.
	val navigationItems = listOf(
		BottomNavigationItem(0,
			text(com.welvavex.shared.resources.SharedRes.strings.activities),
			painterResource(SharedRes.images.ic_activities_filled),
			painterResource(SharedRes.images.ic_activities_outline)
		),
		BottomNavigationItem(1,
			text(com.welvavex.shared.resources.SharedRes.strings.map),
			painterResource(SharedRes.images.ic_map_filled),
			painterResource(SharedRes.images.ic_map_outline)
		),
		BottomNavigationItem(2,
			text(com.welvavex.shared.resources.SharedRes.strings.documents),
			painterResource(SharedRes.images.ic_documents_filled),
			painterResource(SharedRes.images.ic_documents_outline)
		),
		BottomNavigationItem(3,
			text(com.welvavex.shared.resources.SharedRes.strings.settings),
			painterResource(SharedRes.images.ic_settings_filled),
			painterResource(SharedRes.images.ic_settings_outline)
		)
	)
	// rememberSaveable keeps the chosen tab across recreation such as rotation, and it starts at
	// 0, the first tab; it must stay within the list's bounds because the body indexes the list
	// directly.
	var selectedItemIndex by rememberSaveable { mutableStateOf(0) }
	
	Scaffold(
		bottomBar = {
			NavigationBar(
				containerColor = ModusTheme.colors.surface.copy(alpha = 0.99f),
			) {
				// looping over each tab to generate the views and navigation for each item
				navigationItems.forEachIndexed { index, navigationItem ->
					
					NavigationBarItem(
						selected = selectedItemIndex == index,
						onClick = {
							selectedItemIndex = index
						},
						icon = {
							Column (verticalArrangement = Arrangement.SpaceAround, horizontalAlignment = Alignment.CenterHorizontally){
								// The label text sits inside the icon slot rather than the label
								// parameter, so alwaysShowLabel has no effect and every tab shows
								// its title.
								Image(
									modifier = Modifier
										.padding(3.dp)
										.width(24.dp),
									painter = if (index == selectedItemIndex) {
										// With selectedItemIndex at 2, the documents tab draws its
										// filled image and the other three draw outlines, all
										// tinted with the primary colour.
										navigationItem.selectedIcon
									} else navigationItem.unselectedIcon,
									contentDescription = navigationItem.title,
									colorFilter = ColorFilter.tint(ModusTheme.colors.primary)
								)
								Text(
									modifier = Modifier.padding(2.dp), text = navigationItem.title,
									color = ModusTheme.colors.primary,
									style = ModusTheme.typography.button3
								)
								
							}
						},
						alwaysShowLabel = false,
						colors = NavigationBarItemDefaults.colors(
							indicatorColor = ModusTheme.colors.modusBottomNavigatorIndicator
						)
					)
				}
			}
		}
	) { innerPadding ->
		Box(
			modifier = Modifier
				.fillMaxSize()
				.padding(bottom = 80.dp),
			contentAlignment = Alignment.Center
		) {
			// Placeholder body: with index 1 it shows the map string in h1 style.
			Text(text = navigationItems[selectedItemIndex].title, style = ModusTheme.typography.h1)
		}
	}
}
