/*
 * Holds one composable lambda that calls AgreementsView with the shared agreements list, 0 and
 * printing callbacks, matching AgreementsViewPreview's call but without DesktopPreviewLayout
 * around it.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.content.login

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.content.login.AgreementsView

@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
object ComposableSingletonsAgreementsViewPreview {
    val `lambda-628752181`: @Composable () -> Unit =
        {
            AgreementsView(
                agreements,
                0,
                onAgreementClick = { agreement ->
                    println(agreement.id)
                },
                onDeclined = {
                    println("Declined")
                },
            )
        }
}
