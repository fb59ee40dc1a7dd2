/*
 * Serializable model that links an asset name and alias type to the asset's alias names, using
 * PascalCase JSON keys.
 */
package com.welvavex.kmp.cityworks.api.models.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so JSON that leaves a key out still decodes.
 */
@Serializable
public data class AssetAlias(
    @SerialName("AssetName")
    public val assetName: String? = null,
    @SerialName("AliasType")
    public val aliasType: AssetAliasType? = null,
    @SerialName("AliasNames")
    public val aliasNames: List<String>? = null,
)
