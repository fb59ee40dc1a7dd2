/*
 * Holds one serializable filter clause; the joining operator defaults to empty and both
 * parenthesis flags to false, so a lone clause sets neither.
 */
package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.Serializable

@Serializable
data class FilterCondition(
    var filterColumn: String,
    var filterOperator: String,
    var filterValue: String,
    var conjunctiveOperator: String = "",
    var openParenthesis: Boolean = false,
    var closeParenthesis: Boolean = false
)
