/*
 * Holds one composable lambda that renders AgreementsView with agreements and 0, with both
 * callbacks only printing to the console.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.content.login

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.content.login.AgreementsView

internal object ComposableSingletonsAgreementsViewPreviewKt {
  internal val `lambda-1`: @Composable() () -> Unit = {
    AgreementsView(agreements,
        0,
        {
          // Prints the id of the item the first callback receives.
          println(it.id)
        },
        {
          // The second callback takes no argument and only prints a fixed message.
          println("Declined")
        })
  }
}
