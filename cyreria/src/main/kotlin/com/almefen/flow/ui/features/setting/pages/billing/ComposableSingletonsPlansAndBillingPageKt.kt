/*
 * Defines a lazy-list item for the billing settings page that shows a danger card offering to
 * cancel the subscription.
 */
package com.almefen.flow.ui.features.setting.pages.billing

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.almefen.flow.ui.features.setting.components.SettingsDangerCard

/**
 * The LazyItemScope receiver lets this lambda serve directly as the content of a lazy list item.
 */
internal val cancelSubscriptionItem: @Composable LazyItemScope.() -> Unit = { SettingsDangerCard("Cancel subscription", "Cancel your subscription. You'll retain access until the next billing date.", "Cancel") }
