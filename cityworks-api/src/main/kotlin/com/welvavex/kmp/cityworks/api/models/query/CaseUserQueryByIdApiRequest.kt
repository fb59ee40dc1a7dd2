/*
 * Serializable request data for a query by id, carrying optional response-field flags, sorting and
 * paging settings.
 */
package com.welvavex.kmp.cityworks.api.models.query

import java.util.HashMap
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so any of them may be left out when constructing.
 */
@Serializable
data class CaseUserQueryByIdApiRequest (
    val queryId: Int? = null,
    val responseFields: HashMap<String, Boolean> = hashMapOf(),
    val sortDescending: Boolean? = null,
    val sortField: String? = null,
    val page: Int? = null,
    val pageSize: Int? = null,
)
