/*
 * One date bound on a column, and whether it is in force.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

data class DateConstraintInfo(
    val columnName: String,
    val constraintValue: String,
    val dateConstraintType: DateConstraintType,
    val applyConstraint: Boolean
)
