/*
 * Declares a Compose screen of fixed count-total samples, each a labelled form row with a unitless
 * numeric value; Content draws them inside ScreenWrapper, passing on the caller's modifier and
 * back callback.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object TypeViewCountTotalScreen {

    const val route = "/type-view-count-total"
    const val title = "TypeView CountTotal"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {},
    ) {
        ScreenWrapper(
            modifier = modifier,
            title = "TypeView CountTotal",
            onBack = onBack,
        ) {
            AFormItem(label = "[TypeViewCountTotal]") {
                ANumericValue(value = "", unit = null)
            }
            AFormItem(label = "[TypeViewCountTotal] [CountTotal: 1.0]") {
                ANumericValue(value = "1.00", unit = null)
            }
            AFormItem(label = "[TypeViewCountTotal] [CountTotal: -1.0]") {
                ANumericValue(value = "-1.00", unit = null)
            }
            // Label 1.5 pairs with the literal text 1.50, so the two-decimal form is written here
            // rather than computed.
            AFormItem(label = "[TypeViewCountTotal] [CountTotal: 1.5]") {
                ANumericValue(value = "1.50", unit = null)
            }
        }
    }
}
