/*
 * Tells whether a date bound is a lower or upper limit.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.serialization.Serializable

@Serializable
enum class DateConstraintType {
    START_DATE,
    END_DATE
}
