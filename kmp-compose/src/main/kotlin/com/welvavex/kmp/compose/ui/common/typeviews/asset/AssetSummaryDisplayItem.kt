/*
 * Holds display text and a URL for one asset, and any field may be omitted.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.asset

data class AssetSummaryDisplayItem(val assetDisplayType: String = "",
                                   val assetDisplayName: String = "",
                                   val assetUrl: String = "")
