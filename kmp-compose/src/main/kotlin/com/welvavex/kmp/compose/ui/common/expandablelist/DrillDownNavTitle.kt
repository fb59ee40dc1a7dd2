/*
 * Serializable value naming one title in a drill-down navigation path, tagged with its level.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import kotlinx.serialization.Serializable

/**
 * Missing fields decode to their defaults, so clickable stays true unless set.
 */
@Serializable
data class DrillDownNavTitle(val uniqueId: String? = null,
                             val title: String? = null,
                             val drillDownLevel: Int? = null,
                             val clickable: Boolean = true)
