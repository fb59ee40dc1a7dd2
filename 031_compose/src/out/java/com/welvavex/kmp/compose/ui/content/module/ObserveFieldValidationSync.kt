package com.welvavex.kmp.compose.ui.content.module

/**
 * Collects the field validation sync developer preference and hands each value to
 * [FieldValidationSyncCollector].
 */
internal suspend fun ModuleViewModel.observeFieldValidationSync() {
    // An unset preference is treated as false, and each emitted value goes to the collector.
    globalPreferences.getBooleanPrefFlow(
        "pk_dev_enable_field_validation_sync",
        false
    ).collect(FieldValidationSyncCollector(this))
}
