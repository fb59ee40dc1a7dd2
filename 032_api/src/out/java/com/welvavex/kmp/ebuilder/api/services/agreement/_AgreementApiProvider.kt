/*
 * Supplies AgreementApi instances through Ktorfit's ClassProvider interface. Each call to create
 * builds a new _AgreementApiImpl bound to the given Ktorfit, just as createAgreementApi does.
 */
package com.welvavex.kmp.ebuilder.api.services.agreement

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider

@Suppress(
  "UNCHECKED_CAST",
  "RedundantVisibilityModifier",
  "UNUSED_ANONYMOUS_PARAMETER",
  "REDUNDANT_PROJECTION",
  "USELESS_CAST",
  "UNNECESSARY_NOT_NULL_ASSERTION",
  "REDUNDANT_NULLABLE",
)
public class _AgreementApiProvider : ClassProvider<AgreementApi> {
  override fun create(_ktorfit: Ktorfit): AgreementApi = _AgreementApiImpl(_ktorfit)
}
