/*
 * Keeps one shared composable lambda that renders AgreementsView with the sample agreements and
 * the printing callbacks of AgreementsViewPreview, but without DesktopPreviewLayout.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.content.login

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.content.login.AgreementsView

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsAgreementsViewPreview {
    @JvmField
    var lambda: @Composable (() -> Unit) =
        @Composable {
            AgreementsView(
                agreements = agreements,
                checkedState = 0,
                onAcceptClicked = { agreement ->
                    println(agreement.id)
                },
                onDecline = {
                    println("Declined")
                }
            )
        }
}
