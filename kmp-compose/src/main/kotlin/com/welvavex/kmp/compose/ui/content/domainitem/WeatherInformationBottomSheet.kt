/*
 * Renders a weather bottom sheet in Compose. It stacks a title bar with a close button, a row of
 * temperature, condition and precipitation, a clickable location field, an optional
 * current-location note and an update button. Every composable here reads from the one
 * WeatherInformationState handed down from WeatherInformationBottomSheet. User actions leave only
 * through the three callbacks. When searchWeatherInformation is null, the weather fields show "--"
 * placeholders instead of disappearing, so the layout keeps its shape before any data arrives.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

/**
 * Stateless entry point: the caller owns the state and decides what closing the sheet means, so
 * nothing here changes state directly.
 */
@Composable
fun WeatherInformationBottomSheet(
    weatherInformationState: WeatherInformationState,
    onSearchFieldClicked: () -> Unit,
    onUpdateClicked: () -> Unit,
    onClose: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = ModusTheme.colors.surfaceContainerLowest),
    ) {
        // The title bar's close button calls onClose directly, without the update call the button
        // at the bottom makes.
        DragHandle(text(SharedRes.strings.weather), onClose = { onClose() })

        HorizontalDivider(
            modifier = Modifier
                .background(color = ModusTheme.colors.outline),
        )

        WeatherDetailsRow(weatherInformationState)

        ModusText(
            text = text(SharedRes.strings.weather_location),
            style = ModusTheme.typography.h6,
            modifier = Modifier.padding(horizontal = 16.dp),
            color = ModusTheme.colors.onSurface,
            textAlign = TextAlign.Start,
        )

        // The row is 58dp tall with 5dp vertical padding, so the visible bordered field is 48dp
        // tall. Padding comes before clickable, so taps in the 16dp side margins and 5dp top and
        // bottom gaps do not count as clicks on the field.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(58.dp)
                    .padding(horizontal = 16.dp, vertical = 5.dp)
                    .clickable(onClick = { onSearchFieldClicked() })
                    .background(color = ModusTheme.colors.surfaceContainerLowest, shape = RoundedCornerShape(5.dp))
                    .border(width = 1.dp, color = ModusTheme.colors.onSurface, shape = RoundedCornerShape(5.dp)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null selectedLocation shows an empty field. weight(1f) gives the text whatever
            // width the search icon leaves, so a long name is cut to one ellipsized line instead
            // of pushing the icon out of the field.
            ModusText(
                text = weatherInformationState.selectedLocation ?: "",
                modifier = Modifier.padding(horizontal = 10.dp).weight(1f),
                color = ModusTheme.colors.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )

            Icon(
                painter = painterResource(SharedRes.images.ic_search),
                contentDescription = null,
                modifier =
                    Modifier
                        .padding(end = 10.dp)
                        .size(18.dp),
            )
        }

        // The navigation icon and its label appear only when the state says the current location
        // is in use; otherwise nothing takes up space between the field and the divider.
        if (weatherInformationState.isUsingCurrentLocation) {
            Row(
                modifier = Modifier.padding(start = 16.dp, bottom = 10.dp),
            ) {
                Icon(
                    painter = painterResource(SharedRes.images.ic_map_navigation_filled),
                    contentDescription = null,
                    modifier =
                        Modifier
                            .padding(end = 4.dp)
                            .size(18.dp),
                    tint = ModusTheme.colors.onSurface,
                )

                ModusText(
                    text(SharedRes.strings.weather_using_current_location),
                    style = ModusTheme.typography.body,
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.Start,
                )
            }
        }

        HorizontalDivider(
            modifier = Modifier
                .background(color = ModusTheme.colors.outline),
        )

        // onUpdateClicked runs before onClose, so the update request goes out before the caller is
        // told to dismiss the sheet.
        ModusButton(
            text = text(SharedRes.strings.update_weather),
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
            type = ButtonType.STANDARD,
            style = ButtonStyle.PRIMARY,
            onClick = {
                onUpdateClicked()
                onClose()
            },
        )
    }
}

@Composable
fun TemperatureDetails(
    weatherInformationState: WeatherInformationState,
    modifier: Modifier = Modifier,
) {
    // One flag chooses Celsius or Fahrenheit for both the main temperature and the high/low line,
    // so the two lines always show the same unit.
    val shouldUseMetric = weatherInformationState.shouldUseMetricSystem
    val placeHolderText = "--"
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
    ) {
        // If temperatureC is 21 and the metric flag is set, the text is "21°". If
        // searchWeatherInformation is null, let is skipped and the placeholder "--" is shown.
        val temperature = weatherInformationState.searchWeatherInformation?.let {
            "${if (shouldUseMetric) it.temperatureC else it.temperatureF}°"
        }
        ModusText(
            text = temperature ?: placeHolderText,
            style = ModusTheme.typography.h1,
            modifier = Modifier.padding(bottom = 4.dp),
            color = ModusTheme.colors.onSurface,
            textAlign = TextAlign.Start,
        )
        // The high/low values are used as they are, with no degree sign added, unlike the main
        // temperature above.
        val highLowTemp = weatherInformationState.searchWeatherInformation?.let {
            if (shouldUseMetric) it.temperatureHighLowC else it.temperatureHighLowF
        }
        ModusText(
            text = highLowTemp ?: placeHolderText,
            style = ModusTheme.typography.h6,
            color = ModusTheme.colors.onSurface,
            textAlign = TextAlign.Start,
        )
    }
}

/**
 * Shared by the condition and precipitation cells: a 28dp icon with a label under it. The label is
 * centered in a Box that fills the height left below the icon, so labels in cells of equal height
 * line up with each other.
 */
@Composable
fun IconOverTextComposable(
    text: String,
    imageResource: ImageResource,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painter = painterResource(imageResource),
            contentDescription = null,
            modifier =
                Modifier
                    .size(28.dp),
        )

        Box(
            modifier =
                Modifier
                    .padding(top = 4.dp)
                    .fillMaxHeight(),
        ) {
            ModusText(
                text = text,
                style = ModusTheme.typography.h6,
                modifier =
                    Modifier
                        .align(Alignment.Center),
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
fun WeatherDetailsRow(weatherInformationState: WeatherInformationState) {
    // The 36dp horizontal padding is applied before the children are laid out. The two weight(1f)
    // children then split the remaining width in half: temperature on the left, the two icon cells
    // on the right. Each icon cell gets half of that right half.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 36.dp, vertical = 26.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TemperatureDetails(weatherInformationState, Modifier.weight(1f))

        Row(
            modifier = Modifier.weight(1f),
        ) {
            // Only the condition text falls back to "--". The icon comes from
            // imageResourceForCondition whether or not any search result exists.
            val condition = weatherInformationState.searchWeatherInformation?.condition ?: "--"
            val imageResourceForCondition = weatherInformationState.imageResourceForCondition
            IconOverTextComposable(
                text = condition,
                imageResource = imageResourceForCondition,
                modifier = Modifier.weight(1f).height(80.dp),
            )

            // A precipitationPercent of 40 becomes "40%". A null at either level, the whole result
            // or just the percent, gives "--".
            val precipitationText = weatherInformationState.searchWeatherInformation?.precipitationPercent?.let { "$it%" } ?: "--"
            IconOverTextComposable(
                text = precipitationText,
                imageResource = SharedRes.images.weather_precipitation_percent,
                modifier = Modifier.weight(1f).height(80.dp),
            )
        }
    }
}

/**
 * The title and close button share one full-width Box. The title centers on the whole width, not
 * on the space left of the button, so the button does not shift it.
 */
@Composable
fun DragHandle(
    title: String,
    onClose: () -> Unit,
) {
    Box(
        modifier =
            Modifier
                .fillMaxWidth(),
    ) {
        ModusText(
            modifier = Modifier.align(Alignment.Center),
            text = title,
            style = ModusTheme.typography.h5,
            color = ModusTheme.colors.onSurface,
            textAlign = TextAlign.Center,
        )
        // The text is empty because the ICON_ONLY style shows just the Clear icon. The test tag
        // lets UI tests find this button.
        ModusButton(
            text = "",
            modifier = Modifier.align(Alignment.CenterEnd).kmpTestTag("closeButton"),
            leftIcon = Icons.Default.Clear,
            style = ButtonStyle.ICON_ONLY,
            onClick = onClose,
        )
    }
}
