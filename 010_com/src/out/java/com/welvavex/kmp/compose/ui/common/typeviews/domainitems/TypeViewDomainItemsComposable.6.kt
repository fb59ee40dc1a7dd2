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

// Footer row of a related domain item, holding an optional unsynced icon
// and an optional button that shows the item on the map.
@Composable
fun RelatedDomainItemFooter(
    domainItemDisplayItem: DomainItemListDisplayItem,
    onViewOnMap: (Long) -> Unit,
) {
    Row(
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 8.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Without braces, this condition governs only the Image below; the spacer and the map
        // button are always evaluated.
        if (domainItemDisplayItem.isUnsynced())
        Image(
            painter = painterResource(SharedRes.images.ic_unsynced),
            contentDescription = "Unsynced Icon",
            modifier = Modifier.kmpTestTag("Unsynced Icon")
        )
        Spacer(modifier = Modifier.weight(1f)) // Ensures right arrange
         // Because the spacer takes all free width, the map button sits at the right edge whether
         // or not the unsynced icon is shown.
         if (domainItemDisplayItem.showViewOnMap)
            // The callback receives only the item's domainItemId, not the display item itself.
            RoundedImageButton(
                iconResource = painterResource(SharedRes.images.location_on),
                iconSize = 32.dp,
                contentDescription = stringResource(SharedRes.strings.map_marker),
                onClick = { onViewOnMap(domainItemDisplayItem.domainItemId) })
    }
}
