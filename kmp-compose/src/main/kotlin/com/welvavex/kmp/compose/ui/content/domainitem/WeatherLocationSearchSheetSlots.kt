/*
 * Reusable composable slots for the weather location search sheet: a search icon and placeholder
 * text in the unselected tint. Both are lambda values that callers pass directly as slots.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

internal object WeatherLocationSearchSheetSlots {
    /**
     * The null contentDescription makes accessibility services treat the icon as decorative.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.ic_search),
            contentDescription = null,
        )
    }

    val searchLocationPlaceholder: @Composable () -> Unit = {
        ModusText(
            text = text(SharedRes.strings.weather_search_location),
            color = ModusTheme.colors.modusUnselectedTint,
        )
    }
}
