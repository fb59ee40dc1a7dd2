/*
 * Holds the settings of a service request query, such as its sort order and paging, for kotlinx
 * serialization.
 */
package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a caller can set just the fields it needs.
 */
@Serializable
data class ServiceRequestQueryApiRequest (
    var queryValue: String?=null,
    var variables: String?=null,
    var sortField:String?=null,
    var sortDescending: Boolean?=null,
    var page:Int?=null,
    var pageSize:Int?=null,
    var responseFields:String?=null
)
