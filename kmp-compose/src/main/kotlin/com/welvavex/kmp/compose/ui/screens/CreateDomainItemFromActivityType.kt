package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem

/**
 * Creates a domain item with features for the classification of [item],
 * using the view model's default options.
 */
private class CreateDomainItemFromActivityType(
  private val viewModel: GISFeatureItemViewModel,
  private val item: ActivityTypeDisplayItem,
) {
  operator fun invoke() {
    // Only the classification id is passed on; other fields of the display item are not used here.
    viewModel.createDomainItemWithFeaturesAction(item.classificationId)
  }
}
