/*
 * Draws one selectable map card that is a fixed 150 by 220 dp. The card shows a picture chosen
 * from the id above a caption, and a 4 dp border in the theme's primary color appears only while
 * isSelected is true. A click anywhere on the card calls onClick.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.LocalModusShapes
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

@Composable
fun MapSelectionItem(
  id: String?,
  displayImage: ImageBitmap?,
  displayText: String?,
  isSelected: Boolean,
  onClick: () -> Unit
) {
  // The card and the selection border use the same settingsItem shape, so the border follows the
  // card's outline.
  ModusCard(
    onClick = onClick,
    contentDescription = "MapSelectionItem",
    shape = LocalModusShapes.current.settingsItem,
    content = {
      val borderColor = if (isSelected) ModusTheme.colors.primary else Color.Transparent
      Column(
        modifier = Modifier
          .width(150.dp)
          .height(220.dp)
          .border(4.dp, borderColor, LocalModusShapes.current.settingsItem),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
      ) {
        // The picture is chosen in this order. The offline id gets the bundled offline image and
        // the default id or a null id gets the bundled default image, whatever displayImage holds.
        // Any other id shows displayImage, and when that is null no image is drawn, so only the
        // caption remains, centred in the column.
        if (id == BaseMapDisplayItem.OFFLINE_MAP_ID) {
          // weight(1f) gives the image all the height the caption leaves, and Crop fills that area
          // by cutting off the overflow.
          Image(
            painter = painterResource(SharedRes.images.img_default_map_offline),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentScale = ContentScale.Crop
          )
        } else if (id == BaseMapDisplayItem.DEFAULT_MAP_ID || id == null) {
          Image(
            painter = painterResource(SharedRes.images.img_default_map),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentScale = ContentScale.Crop
          )
        } else if (displayImage != null) {
          Image(
            bitmap = displayImage,
            contentDescription = null,
            modifier = Modifier.fillMaxWidth()
              .weight(1f),
            contentScale = ContentScale.Crop
          )
        }
        // A null displayText becomes an empty caption, so the text slot and its 8 dp padding are
        // still laid out.
        ModusText(
          text = displayText ?: "",
          style = ModusTheme.typography.body1,
          modifier = Modifier.padding(8.dp),
          color = ModusTheme.colors.onSurface
        )
      }
    }
  )
}
