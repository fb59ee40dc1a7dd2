/*
 * Two top-level composable lambdas, each rendering one TypeViewAttachmentsPreviews case: all
 * items, or no items.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.attachment

import androidx.compose.runtime.Composable

internal val lambda120099152: @Composable () -> Unit = @Composable { 
      TypeViewAttachmentsPreviews.AllItems()
    }

internal val lambda1277495538: @Composable () -> Unit = @Composable { 
      TypeViewAttachmentsPreviews.NoItems()
    }
