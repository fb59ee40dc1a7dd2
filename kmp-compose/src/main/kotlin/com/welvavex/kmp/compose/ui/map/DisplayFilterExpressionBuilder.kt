/*
 * Builds a SQL-style where clause that excludes hidden subtype and asset-type combinations.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.repository.util.singleQuotedString

object DisplayFilterExpressionBuilder {

    /**
     * For example, numeric fields with {1:[5,6], 2:[]} give "NOT (T = 1 AND A IN (5,6)) AND NOT (T
     * = 2)". An empty map gives "".
     */
    fun buildWhereClause(
        typeIDFieldName: String,
        assetTypeFieldName: String,
        isTypeIdTextField: Boolean,
        isAssetTypeTextField: Boolean,
        hiddenSubTypesAndAssetTypes: Map<Any, List<Any>>,
    ): String {
        val filters = mutableListOf<String>()
        hiddenSubTypesAndAssetTypes.forEach { (subType, assetTypes) ->
            val subTypeValue = if (isTypeIdTextField) subType.toString().singleQuotedString() else subType
            val assetTypeValue = if (assetTypes.isNotEmpty()) {
                if (isAssetTypeTextField) {
                    assetTypes.map { it.toString().singleQuotedString() }
                } else {
                    assetTypes
                }
            } else {
                null
            }
            // An empty asset-type list hides the whole subtype.
            if (assetTypes.isNotEmpty()) {
                filters.add(
                    "NOT ($typeIDFieldName = $subTypeValue AND $assetTypeFieldName " +
                        "IN (${assetTypeValue!!.joinToString(",")}))",
                )
            } else {
                filters.add("NOT ($typeIDFieldName = $subTypeValue)")
            }
        }
        return filters.joinToString(" AND ")
    }
}
