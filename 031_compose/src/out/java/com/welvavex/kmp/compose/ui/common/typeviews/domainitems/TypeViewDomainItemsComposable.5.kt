/*
 * Builds a padded, full-width row for one display item whose two flags each decide whether an
 * element is drawn: an image on the left and a map button pushed to the right. Clicking the button
 * calls the caller's callback with the item's id, so the row keeps no state of its own.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.domainitems

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

// Footer row of a related domain item: an unsynced icon
// and a button that views the item on the map.
@Composable
fun RelatedDomainItemFooter(domainItemDisplayItem: DomainItemListDisplayItem, onViewOnMap: (domainItemId: Long) -> Unit) {
    // The padding is 16dp on each side and 8dp at the bottom, with none at the top.
    Row(
        modifier = Modifier
            .padding(
                start = 16.dp,
                top = 0.dp,
                end = 16.dp,
                bottom = 8.dp
            )
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if(domainItemDisplayItem.isUnsynced) {
            Image(
                painter = painterResource(SharedRes.images.ic_unsynced),
                contentDescription = "Unsynced Icon",
                modifier = Modifier.kmpTestTag("Unsynced Icon")
            )
        }
        // A weight of 1 gives this spacer all the leftover width, so the button stays at the right
        // edge even when no icon is drawn.
        Spacer(modifier = Modifier.weight(1f))
        // When this flag is false, no button is drawn and onViewOnMap can never be called from
        // this row.
        if(domainItemDisplayItem.showViewOnMap){
            RoundedImageButton(
                painter = painterResource(SharedRes.images.location_on),
                imageButtonSize = 32.dp,
                contentDescription = stringResource(SharedRes.strings.map_marker),
                onClick = { onViewOnMap(domainItemDisplayItem.domainItemId) },
            )
        }
    }
}
