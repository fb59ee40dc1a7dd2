/*
 * Carries a serializable case query request: query text, variables, sorting, paging, and a map of
 * which response fields to return.
 */
package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an instance can be created, or decoded, with any subset of
 * fields present.
 */
@Serializable
data class CaseQueryApiRequest
    (var queryValue: String? = null,
     var variables: String? = null,
     var sortField: String? = null,
     var sortDescending: Boolean? = null,
     var page: Int? = null,
     var pageSize: Int? = null,
     val responseFields: HashMap<String,Boolean> = HashMap())
