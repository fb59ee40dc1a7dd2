/*
 * Holds one address record as a kotlinx.serialization data class whose properties map to
 * PascalCase keys through SerialName; every property is nullable and defaults to null, so keys
 * missing from the input decode as null.
 */
package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All properties are var, so callers can fill or change them after decoding; the object ids are
 * Long and the coordinates are Double.
 */
@Serializable
data class CaAddressItemBase(
    @SerialName("CaAddressId") var caAddressId: String? = null,
    @SerialName("AssetId") var assetId: String? = null,
    @SerialName("AssetObjectId") var assetObjectId: Long? = null,
    @SerialName("AssetType") var assetType: String? = null,
    @SerialName("CaObjectId") var caObjectId: Long? = null,
    @SerialName("FeatureObjectId") var featureObjectId: Long? = null,
    @SerialName("FeatureClass") var featureClass: String? = null,
    @SerialName("FeatureAssetId") var featureAssetId: String? = null,
    @SerialName("Location") var location: String? = null,
    @SerialName("XCoord") var xCoord: Double? = null,
    @SerialName("YCoord") var yCoord: Double? = null,
)
