/*
 * Declares a Compose screen of three fixed decimal samples in PSI, each a labelled form row;
 * Content places them inside ScreenWrapper with the caller's modifier and back callback.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TypeViewDoubleScreen {

    const val route = "/type-view-double"
    const val title = "TypeView Double"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {},
    ) {
        ScreenWrapper(
            modifier = modifier,
            title = "TypeView Double",
            onBack = onBack,
        ) {
            AFormItem(label = "[TypeViewDoubleName] 0.99") {
                // The unit goes in as UnitLabel.Value wrapping PSI, whereas the count-total screen
                // passes null.
                ANumericValue(value = "0.99", unit = UnitLabel.Value("PSI"))
            }
            AFormItem(label = "[TypeViewDoubleName] 0.98") {
                ANumericValue(value = "0.98", unit = UnitLabel.Value("PSI"))
            }
            AFormItem(label = "[TypeViewDoubleName] 1.00") {
                ANumericValue(value = "1.00", unit = UnitLabel.Value("PSI"))
            }
        }
    }
}
