/*
 * Carries one row's label, custom field value, optional colors and badge icon bytes for display.
 */
package com.welvavex.kmp.compose.ui.content.module

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

import com.welvavex.data.repository.domainitem.CustomFieldData

/**
 * Every field defaults to null, so RowItem() builds a blank row.
 */
@Immutable
data class RowItem(
    val columnName: String? = null,
    val displayName: String? = null,
    val value: CustomFieldData? = null,
    val foregroundColor: Color? = null,
    val backgroundColor: Color? = null,
    val badgeIcon: ByteArray? = null,
)
