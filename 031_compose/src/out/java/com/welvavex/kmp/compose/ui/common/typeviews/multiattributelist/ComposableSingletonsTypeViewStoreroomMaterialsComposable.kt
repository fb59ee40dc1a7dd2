/*
 * Holds three shared composable lambdas, each passing its PageContentParams unchanged to one
 * page-content function, so callers can reuse one function value rather than building a new
 * lambda.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.runtime.Composable

internal object ComposableSingletonsTypeViewStoreroomMaterialsComposable {
  /**
   * A var, so reassigning it changes what every later reader invokes; this one renders the confirm
   * page.
   */
  internal var lambda1857525800: @Composable (PageContentParams) -> Unit =
      @Composable { p: PageContentParams -> StoreroomConfirmPageContent(p) }

  /**
   * Renders the material page.
   */
  internal var lambdaMinus1343570639: @Composable (PageContentParams) -> Unit =
      @Composable { p: PageContentParams -> StoreroomMaterialPageContent(p) }

  /**
   * Renders the edit page.
   */
  internal var lambdaMinus838292438: @Composable (PageContentParams) -> Unit =
      @Composable { p: PageContentParams -> StoreroomEditPageContent(p) }
}
