package com.welvavex.data.sync.common

/** Assets (GIS features) shown as records. */
sealed class AssetConfigurations {
    companion object {
        const val assetClassificationId = "CLS-ASSET"
    }
}
