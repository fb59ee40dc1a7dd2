/*
 * Holds one domain record decoded with kotlinx.serialization, where each PascalCase JSON key is
 * bound to a property through its SerialName.
 */
package com.welvavex.kmp.cityworks.api.models.authentication

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves that
 * property null; the DomainId key fills the property named domain.
 */
@Serializable
data class Domain (

  @SerialName("Description"     ) var description     : String?  = null,
  @SerialName("DomainId"        ) var domain        : Int?     = null,
  @SerialName("DomainName"      ) var domainName      : String?  = null,
  @SerialName("EditButtonsOn"   ) var editButtonsOn   : Boolean? = null,
  @SerialName("ImageUrl"        ) var imageUrl        : String?  = null,
  @SerialName("MapServiceId"    ) var mapServiceId    : Int?     = null,
  @SerialName("MobileMapCacheId") var mobileMapCacheId: Int?     = null,
  @SerialName("WebTitle"        ) var webTitle        : String?  = null

)
