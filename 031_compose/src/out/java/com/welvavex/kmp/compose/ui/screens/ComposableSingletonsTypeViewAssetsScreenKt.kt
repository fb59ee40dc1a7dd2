/*
 * Renders the assets type view from a sample state whose value is a list of hydrant asset
 * summaries, passing empty lambdas for both callbacks.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.asset.AssetSummaryDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.asset.TypeViewAssetsComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlin.random.Random

internal object `ComposableSingletons$TypeViewAssetsScreenKt` {
  internal val `lambda$1536045022`: @Composable () -> Unit = {
    // Seven sample hydrant assets with random ids
    val assetList = (0..6).toList().map {
      // nextInt(400, 1000) yields 400 through 999, so indexes may repeat and differ on every run
      // of this block, e.g. 512 gives "hyd 512".
      val assetIndex = Random.nextInt(400, 1000)
      AssetSummaryDisplayItem(
          "Water Hydrants",
          "hyd " + assetIndex,
          "https://sales-portal.example/server/rest/services/Water/Water/FeatureServer/9/hyd " + assetIndex)
    }
    val state = AttributeUiState(
        FieldType.FieldTypeAssets,
        "asset",
        "Assets",
        true,
        value = assetList)
    TypeViewAssetsComposable(state, {}, {})
  }
}
