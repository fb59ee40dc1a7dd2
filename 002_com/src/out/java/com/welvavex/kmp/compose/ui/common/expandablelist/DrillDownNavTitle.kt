package com.welvavex.kmp.compose.ui.common.expandablelist

import kotlinx.serialization.Serializable

/**
 * [DrillDownNavTitle] defines the nav title label and its drill-down level.
 * Each title label provides the corresponding drill down [drillDownLevel].
 */
@Serializable
data class DrillDownNavTitle (
  /**
   * Current nav title label
   */
  val title: String? = null,
  /**
   * drill down menu level
   */
  val drillDownLevel: Int? = null,
  /**
   * clickable flag value (default value is true)
   */
  val clickable: Boolean = true,
)
