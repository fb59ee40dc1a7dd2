/*
 * Lists the map's nine modes, each with a flag, isIdentifyEnabled, that is true for six modes and
 * false for draw, view-assets and GIS-feature modes.
 */
package com.welvavex.kmp.compose.ui.content.map

enum class MapMode(val isIdentifyEnabled : Boolean) {
  FEATURE_SELECTION_MODE(true),
  DRAW_MODE(false),
  VIEW_ASSETS_MODE(false),
  VIEW_ASSOCIATED_ASSETS_MODE(true),
  DOMAIN_ITEM_MAP_MODE(true),
  ADD_CHILD_MAP_MODE(true),
  ADVANCE_LOCATE_MODE(true),
  GIS_FILTER_MAP_MODE(true),
  GIS_FEATURE_MAP_MODE(false)
}
