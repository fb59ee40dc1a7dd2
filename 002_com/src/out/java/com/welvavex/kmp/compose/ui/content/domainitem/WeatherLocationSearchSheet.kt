/*
 * Renders a full-height sheet for choosing a weather location: a header with a close action, a
 * single-line search field, a hint shown while the query is empty, a row for the current location,
 * and a list of matching locations. The query lives in one remembered string state that the sheet
 * owns and passes into each list row, so a row can reset it. Each keystroke stores the text and,
 * when it is non-empty, forwards it to onSearch. Results come back only through
 * weatherInformationState.weatherLocations, which the list renders as given, and every user choice
 * is reported through the callbacks.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.weather.LocalWeatherLocation
import com.welvavex.kmp.compose.modus.ModusOutlineTextField
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

@Composable
fun WeatherLocationSearchSheet(
    weatherInformationState: WeatherInformationState,
    onSearch: (String) -> Unit,
    onLocationSelected: (location : LocalWeatherLocation?) -> Unit,
    onClear: () -> Unit,
    onClose: () -> Unit,
) {
    // The query is remembered so it survives recomposition. Only the clear icon and picking a list
    // location reset it; tapping the current-location row leaves it unchanged.
    val searchText = remember {
        mutableStateOf("")
    }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ModusTheme.colors.surfaceContainerLowest),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        DragHandle(text(SharedRes.strings.location), onClose)
        HorizontalDivider(
            modifier = Modifier.background(ModusTheme.colors.outline)
        )

        // Done only drops focus and hides the keyboard. It does not start a search, because
        // searching already happens on every keystroke.
        ModusOutlineTextField(
            value = searchText.value,
            onValueChange = { text ->
                searchText.value = text
                if (text.isNotEmpty()) {
                    // Empty text is not forwarded, so deleting every character with the keyboard
                    // calls neither onSearch nor onClear. The sheet does not empty
                    // weatherLocations itself, so whatever list the caller last supplied stays
                    // visible.
                    onSearch(text)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 15.dp),
            label = {},
            placeholder = {},
            trailingIcon = {
                if (searchText.value.isNotEmpty()) {
                    // The clear icon exists only while the query is non-empty. Tapping it empties
                    // the text and then calls onClear, which is the one path here that tells the
                    // caller the query became empty.
                    Icon(
                        modifier = Modifier.clickable {
                            searchText.value = ""
                            onClear()
                        },
                        painter = painterResource(SharedRes.images.ic_text_clear),
                        contentDescription = null,
                    )
                }
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = {
                focusManager.clearFocus()
                keyboardController?.hide()
            }),
            singleLine = true,
        )

        // The hint row shows whenever the query is empty, such as on first open, after the clear
        // icon, or after a list pick resets the text.
        if (searchText.value.isEmpty()) {
            Row(
                modifier = androidx.compose.ui.Modifier.padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    painter = painterResource(SharedRes.images.info_outline),
                    contentDescription = null,
                    modifier = Modifier.padding(end = 8.dp).size(24.dp),
                    tint = ModusTheme.colors.primary
                )
                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    ModusText(
                        text(SharedRes.strings.weather_enter_city),
                        modifier = Modifier.align(Alignment.Center),
                        color = ModusTheme.colors.onSurface,
                    )
                }
            }
        }
        // A null location selects the current location.
        Row(
            modifier = Modifier.fillMaxWidth().padding(22.dp).clickable {
                onLocationSelected(null)
            },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = painterResource(SharedRes.images.ic_map_navigation_outlined),
                contentDescription = null,
                modifier = Modifier.padding(12.dp).size(18.dp),
                tint = ModusTheme.colors.onSurface
            )
            Box(
                contentAlignment = Alignment.TopStart
            ) {
                ModusText(
                    text(SharedRes.strings.weather_use_current_location),
                    modifier = Modifier.align(Alignment.Center),
                    textAlign = TextAlign.Center,
                    color = ModusTheme.colors.onSurface

                )
            }
        }

        // The list renders regardless of the query, so results stay on screen even while the hint
        // is visible.
        LazyColumn {
            // No key is given, so rows are identified by their position in weatherLocations.
            items(weatherInformationState.weatherLocations) { location ->
                LocationListItem(onLocationSelected, searchText, location)
            }
        }
    }
}

/**
 * Draws one result row. It receives the shared query state so that picking a location can also
 * empty the search field.
 */
@Composable
private fun LocationListItem(
    onLocationSelected: (location : LocalWeatherLocation?) -> Unit,
    searchText: MutableState<String>,
    location: LocalWeatherLocation,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp)
            .clickable {
                // The caller is notified before the query is reset. Clearing the text then
                // recomposes the sheet with the hint row and without the clear icon.
                onLocationSelected(location)
                searchText.value = ""
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(SharedRes.images.location_on),
            contentDescription = null,
            modifier = Modifier.padding(12.dp).size(24.dp),
            tint = ModusTheme.colors.onSurface
        )
        // A null cityState is shown as empty text, which leaves a row with only the icon that can
        // still be tapped to select that location.
        ModusText(location.cityState?: "", color = ModusTheme.colors.onSurface)
    }
}
