/*
 * Holds two composable lambdas as vals on a singleton object, so each is built once and the same
 * instance is reused on every call rather than being made again. One draws the sort icon and the
 * other draws a full-width "Manage Queries" label.
 */
package com.welvavex.kmp.compose.ui.content.dropdownpopup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.welvavex.kmp.compose.ui.common.imagevectors.ImageVectors
import com.welvavex.kmp.compose.ui.common.imagevectors.sortImage

object ComposableSingletonsDomainItemSortAndFilterBarKt {
    /**
     * The contentDescription gives accessibility services the label "Sort".
     */
    internal val sortIconLambda: @Composable () -> Unit = { Icon(imageVector = ImageVectors.sortImage, contentDescription = "Sort") }
    /**
     * The RowScope receiver means this lambda can only be invoked inside a Row content slot;
     * fillMaxWidth with TextAlign.Start keeps the text at the left edge across the whole row.
     */
    internal val manageQueriesTextLambda: @Composable RowScope.() -> Unit =  {  Text(
        text = "Manage Queries",
        modifier = Modifier
            .fillMaxWidth(),
        textAlign = TextAlign.Start
    ) }
}
