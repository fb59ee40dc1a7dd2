/*
 * Declares a Compose screen listing three fixed date samples, each in a labelled form row; Content
 * wraps them in ScreenWrapper with the caller's modifier and back callback, and route and title
 * name the screen.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TypeViewDateScreen {

    const val route = "/type-view-date"
    const val title = "TypeView Date"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {},
    ) {
        ScreenWrapper(
            modifier = modifier,
            title = "TypeView Date",
            onBack = onBack,
        ) {
            AFormItem(label = "[TypeViewDateName] 02/16/2024") {
                // Dates are passed as month/day/year strings such as 02/16/2024, each row with
                // ADateFormat.MEDIUM and a null datePattern, and each label repeats its value
                // string.
                ADateValue(
                    value = "02/16/2024",
                    format = ADateFormat.MEDIUM,
                    datePattern = null,
                )
            }
            AFormItem(label = "[TypeViewDateName] 06/27/2023") {
                ADateValue(
                    value = "06/27/2023",
                    format = ADateFormat.MEDIUM,
                    datePattern = null,
                )
            }
            AFormItem(label = "[TypeViewDateName] 03/31/2024") {
                ADateValue(
                    value = "03/31/2024",
                    format = ADateFormat.MEDIUM,
                    datePattern = null,
                )
            }
        }
    }
}
