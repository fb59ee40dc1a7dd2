/*
 * Maps free text to one of three cost options by comparing it with each option's display label,
 * ignoring case.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

enum class CommitmentUnitCostOption(val displayName: String) {
    NONE("NONE"),
    QUANTITY_UNIT_COST("Quantity/Unit Cost"),
    LUMP_SUM_AMOUNT("Lump Sum Amount");
    
    companion object {
        /**
         * Any unmatched input, such as "lump sum", returns NONE rather than throwing.
         */
        fun fromString(value: String): CommitmentUnitCostOption {
            return entries.find { it.displayName.equals(value, ignoreCase = true) }
                ?: NONE
        }
    }
}
