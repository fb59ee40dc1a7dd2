/*
 * Holds one composable lambda that maps the range 0..6 to seven AssetSummaryDisplayItem entries.
 * It puts them in the images of an assets-type AttributeUiState and renders that through
 * TypeViewAssetsComposable with no-op change callbacks.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.asset.AssetSummaryDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.asset.TypeViewAssetsComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlin.random.Random

/**
 * Composable lambda singleton for TypeViewAssetsScreen.kt.
 *
 * Shows an assets type view filled with seven randomly numbered hydrants.
 */
internal object ComposableSingletonsTypeViewAssetsScreenKt {

  @JvmField
  internal val lambda1536045022: @Composable () -> Unit = {
    val assetItems = (0..6).toList().map {
      // The upper bound is exclusive, so each number falls in 400..999. Draws are independent, so
      // two items can share an objectId and id, and nothing is remembered, so every recomposition
      // produces new numbers.
      val randNum = Random.nextInt(400, 1000)
      val objectId = "hyd $randNum"
      // Appends objectId, space included, to a fixed path, so two ids differ only where their
      // objectIds do.
      val id = "https://gis.example/server/rest/services/Water/Water/FeatureServer/9/$objectId"
      AssetSummaryDisplayItem(
        label = "Water Hydrants",
        id = id,
        objectId = objectId,
      )
    }

    val uiState = AttributeUiState(
      fieldType = FieldType.FieldTypeAssets,
      fieldName = "asset",
      displayName = "Assets",
      isHidden = false,
      images = assetItems,
    )

    TypeViewAssetsComposable(
      uiState = uiState,
      onAssetItemsChange = {},
      onValueChange = {},
    )
  }
}
