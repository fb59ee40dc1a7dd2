/*
 * Equality and hashing compare both the layer map and the nullable drill-down level.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.common.expandablelist.NavFeatureItem

public data class ExpandableViewModelKey(
  public val layerMap: Map<String, List<NavFeatureItem>>,
  public val drillDownLevel: Int?
)
