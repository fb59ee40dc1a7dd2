/*
 * Renders a full-height sheet for choosing a weather location: a DragHandle that gets the title
 * and onClose, a search field, a "use current location" row, and a list of locations taken from
 * WeatherInformationState. The query lives in local state and is sent to onSearch whenever it is
 * non-empty, while the clear icon resets it and calls onClear. Choices leave through
 * onLocationSelected, with null for the current location and a LocalWeatherLocation for a list
 * row. Each list item gets the same MutableState, so tapping a result also empties the query.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
    onLocationSelected: (LocalWeatherLocation?) -> Unit,
    onClear: () -> Unit,
    onClose: () -> Unit
) {
    // Held with remember, so the query survives recomposition but starts again at "" each time the
    // sheet enters composition; it is shared with every LocationListItem below.
    val searchText = remember { mutableStateOf("") }
    // The controller is nullable, which is why the Done action hides the keyboard with a safe
    // call.
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ModusTheme.colors.surfaceContainerLowest)
    ) {
        DragHandle(title = text(SharedRes.strings.location), onClose)
        HorizontalDivider(modifier = Modifier
            .background(ModusTheme.colors.outline))
        ModusOutlineTextField(
            value = searchText.value,
            onValueChange = { newText ->
                searchText.value = newText
                if (newText.isNotEmpty()) {
                    // An empty value is never searched. Deleting the last character by typing
                    // leaves the query empty without calling onSearch or onClear; only the clear
                    // icon calls onClear.
                    onSearch(newText)
                }
            },
           modifier = Modifier
               .fillMaxWidth()
               .padding(horizontal = 16.dp, vertical = 15.dp),
            placeholder = {
                ModusText(text(SharedRes.strings.weather_enter_city))
            },
            leadingIcon = {
                Icon(
                    painterResource(SharedRes.images.location_on),
                    null,
                )
            },
            trailingIcon = {
                if (searchText.value.isNotEmpty()) {
                    // The clear icon exists only while there is text, so onClear can only fire
                    // when a query is present.
                    Icon(
                        painterResource(SharedRes.images.ic_text_clear),
                        null,
                        modifier = Modifier.clickable {
                            // The local text is reset first, so the hint row below shows again on
                            // the next recomposition, whatever onClear does.
                            searchText.value = ""
                            onClear()
                        },
                    )
                }
            },
            keyboardOptions = KeyboardOptions.Default.copy(
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    focusManager.clearFocus()
                    keyboardController?.hide()
                }
            ),
            singleLine = true
        )

        // The hint row is shown only while the query is empty and disappears as soon as the user
        // types.
        if (searchText.value.isEmpty()) {
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {

                Icon(
                    painterResource(SharedRes.images.info_outline),
                    null,
                    modifier = Modifier.padding(end = 8.dp).size(24.dp),
                    tint = ModusTheme.colors.primary
                )
                Box {
                    ModusText(
                        text(SharedRes.strings.weather_enter_city), // Center text
                        modifier = Modifier.align(Alignment.Center),
                        color = ModusTheme.colors.onSurface,
                    )
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(22.dp)
                .clickable {
                    // Passes null instead of a location. Callers must treat null as "use current
                    // location", because this row has no location of its own.
                    onLocationSelected(null)
                },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painterResource(SharedRes.images.ic_map_navigation_outlined),
                null,
                modifier = Modifier.padding(12.dp).size(18.dp),
                tint = ModusTheme.colors.onSurface,
            )
            Box {
                ModusText(

                    text(SharedRes.strings.weather_use_current_location), // Center text
                    modifier = Modifier.align(Alignment.Center),
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.Center
                )
            }
        }

        LazyColumn {
            // Rows come straight from weatherInformationState and are not filtered by searchText
            // here. What appears after typing depends entirely on how the caller updates
            // weatherLocations in response to onSearch.
            items(weatherInformationState.weatherLocations) { location ->
                LocationListItem(onLocationSelected, searchText, location)
            }
        }
    }
}



/**
 * Takes a callback with a non-null parameter. The sheet's (LocalWeatherLocation?) -> Unit still
 * fits here, because a function that accepts nullable values also accepts non-null ones.
 */
@Composable
private fun LocationListItem(
    onLocationSelected: (LocalWeatherLocation) -> Unit,
    searchText: MutableState<String>,
    location: LocalWeatherLocation
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .clickable {
                // The callback runs before the query is emptied. Emptying it this way does not
                // call onClear, so the location list is left as the caller last set it.
                onLocationSelected(location)
                searchText.value = ""
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painterResource(SharedRes.images.location_on),
            null,
            modifier = Modifier.padding(12.dp).size(24.dp),
            tint = ModusTheme.colors.onSurface,
        )

        // A null cityState renders as empty text, but the row stays clickable and still passes the
        // full location.
        ModusText(
            location.cityState ?: "",
            color = ModusTheme.colors.onSurface,
        )
    }
}
