/*
 * Pairs a feature type, which may be null, with a count that is zero unless given.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import com.welvavex.data.FeatureType

data class FeatureTypeData(
    val type: FeatureType?,
    val count: Int = 0,
)
