/*
 * Six top-level composable lambdas render TypeViewAttachmentsSheetContent directly with fixed
 * sample items from TypeViewAttachmentsSheetPreviews. Each of the three items (notSyncedItem,
 * syncedItem and itemWithSecondaryDescription) appears twice, once with the Boolean argument false
 * and once with true, so every item and flag pairing is covered.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.attachment

import androidx.compose.runtime.Composable

/**
 * Both callback arguments are empty lambdas, so any action the content reports through them has no
 * effect here.
 */
internal val lambda492528025: @Composable () -> Unit = @Composable {
        TypeViewAttachmentsSheetContent(
          TypeViewAttachmentsSheetPreviews.notSyncedItem,
          false,
          {  },
          {  },
        )
      }

internal val lambda1885222909: @Composable () -> Unit = @Composable {
        TypeViewAttachmentsSheetContent(
          TypeViewAttachmentsSheetPreviews.notSyncedItem,
          true,
          {  },
          {  },
        )
      }

internal val lambda1847947942: @Composable () -> Unit = @Composable {
        TypeViewAttachmentsSheetContent(
          TypeViewAttachmentsSheetPreviews.syncedItem,
          false,
          {  },
          {  },
        )
      }

internal val lambda1829095596: @Composable () -> Unit = @Composable {
        TypeViewAttachmentsSheetContent(
          TypeViewAttachmentsSheetPreviews.syncedItem,
          true,
          {  },
          {  },
        )
      }

internal val lambda2047875078: @Composable () -> Unit = @Composable {
        TypeViewAttachmentsSheetContent(
          TypeViewAttachmentsSheetPreviews.itemWithSecondaryDescription,
          false,
          {  },
          {  },
        )
      }

/**
 * This is the last pairing: the item with a secondary description, with the flag set to true.
 */
internal val lambda2078259368: @Composable () -> Unit = @Composable {
        TypeViewAttachmentsSheetContent(
          TypeViewAttachmentsSheetPreviews.itemWithSecondaryDescription,
          true,
          {  },
          {  },
        )
      }
