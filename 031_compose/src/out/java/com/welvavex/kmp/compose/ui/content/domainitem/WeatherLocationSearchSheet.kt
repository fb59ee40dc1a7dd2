/*
 * Builds a full-screen location search sheet with four parts: a single-line query field, a hint
 * row shown only while the query is empty, a "use current location" row, and a lazy list of
 * LocalWeatherLocation results read from weatherInformationState. The query lives in one
 * remembered MutableState. WeatherLocationSearchSheet creates it and passes the same instance to
 * every LocationListItem, so picking a result both reports it and empties the field. Results are
 * never filtered here; the list shows whatever the caller holds in weatherLocations after handling
 * onSearch.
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
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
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

/**
 * Reports user intent only through the callbacks. onLocationSelected receives null for "use
 * current location" and a concrete LocalWeatherLocation for a tapped result. onClose is accepted
 * but not called anywhere in this body.
 */
@Composable
fun WeatherLocationSearchSheet(
    weatherInformationState: WeatherInformationState,
    onSearch: (query: String) -> Unit,
    onLocationSelected: (LocalWeatherLocation?) -> Unit,
    onClear: () -> Unit,
    onClose: () -> Unit,
) {
    // The query starts as "", so the hint row shows on first display. remember keeps the text
    // across recompositions, but it resets if the sheet leaves composition.
    val searchText = remember { mutableStateOf("") }
    // The controller can be null when no software keyboard controller is available, which is why
    // onDone uses a safe call to hide it.
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ModusTheme.colors.surfaceContainerLowest),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Search Text Field
        ModusOutlineTextField(
            value = searchText.value,
            onValueChange = {
                searchText.value = it
                if (it.isNotEmpty()) {
                    // Only non-empty text reaches onSearch. Deleting back to "" by typing calls
                    // neither onSearch nor onClear. For example, typing "a" and then backspacing
                    // calls onSearch("a") once and nothing afterwards, so the earlier results stay
                    // in the list.
                    onSearch(it)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 15.dp),
            singleLine = true,
            placeholder = {
                Text(
                    text = "ZIP, address or station ID",
                )
            },
            trailingIcon = {
                if (searchText.value.isNotEmpty()) {
                    // This icon exists only while the query is non-empty. A click first resets the
                    // shared state to "", which removes the icon and brings back the hint row on
                    // the next recomposition, and then calls onClear.
                    Icon(
                        painter = painterResource(SharedRes.images.ic_text_clear),
                        contentDescription = null,
                        modifier = Modifier.clickable(onClick = {
                            searchText.value = ""
                            onClear()
                        })
                    )
                }
            },
            keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = {
                    focusManager.clearFocus()
                    keyboardController?.hide()
                }
            )
        )
        // Reading searchText.value here ties this row to the query state, so the hint appears and
        // disappears as the field is emptied or filled.
        if (searchText.value.isEmpty()){
            Row(
                modifier = Modifier.padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically

            ) {
                Icon(
                    painter = painterResource(SharedRes.images.info_outline),
                    contentDescription = null,
                    modifier = Modifier.padding(end=8.dp).size(24.dp),
                    tint = ModusTheme.colors.primary
                )

                Box {
                    ModusText(
                        text = text(SharedRes.strings.weather_enter_city),
                        color = ModusTheme.colors.onSurface,
                        modifier = Modifier.align(Alignment.Center),
                    )
                }
            }

        }

        // Use Current Location button
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(22.dp)
                .clickable(onClick = {
                    onLocationSelected(null)
                }),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Icon at the start of the Row
            Icon(
                painter = painterResource(SharedRes.images.ic_map_navigation_outlined),
                contentDescription = null,
                modifier = Modifier
                    .padding(12.dp)
                    .size(18.dp),
                tint = ModusTheme.colors.onSurface
            )
            Box {
                ModusText(
                    text = text(SharedRes.strings.weather_use_current_location),
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.align(Alignment.Center),
                    )
            }
        }
        // Location List
        LazyColumn() {
            // Items are passed without a key, so rows are identified by position. Each row
            // receives the same callback and the same query state as the field above.
            items(weatherInformationState.weatherLocations) {item ->
                LocationListItem(onLocationSelected = onLocationSelected, searchText = searchText, location = item)
            }
        }
    }

}


/**
 * Renders one search result as a clickable row. It needs the sheet's own MutableState so that it
 * can reset the query after a selection.
 */
@Composable
private fun LocationListItem(
    onLocationSelected: (LocalWeatherLocation?) -> Unit,
    searchText: MutableState<String>,
    location: LocalWeatherLocation
) {
    // The click reports the location before emptying the query. Clearing the text shows the hint
    // row and hides the clear icon, but onClear is not called on this path.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .clickable(onClick = {
                onLocationSelected(location)
                searchText.value = ""
            }),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(SharedRes.images.location_on),
            contentDescription = null,
            modifier = Modifier
                .padding(12.dp)
                .size(24.dp),
            tint = ModusTheme.colors.onSurface
        )
        // A null cityState is shown as empty text, so the row keeps only its icon.
        ModusText(
            text = location.cityState ?: "",
            color = ModusTheme.colors.onSurface,
        )
    }
}
