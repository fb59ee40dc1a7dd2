/*
 * Holds a composable lambda that shows AgreementsView with the agreements from getAgreements(),
 * printing an accepted agreement's id or "Declined" to standard output.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.content.login

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.content.login.AgreementsView

internal object ComposableSingletonsAgreementsViewPreview {
    internal val `lambda-1`: @Composable () -> Unit = {
        AgreementsView(
            agreements = getAgreements(),
            navigateBack = 0,
            onAcceptClicked = { agreement -> println(agreement.id) },
            onDeclineClicked = { println("Declined") },
        )
    }
}
