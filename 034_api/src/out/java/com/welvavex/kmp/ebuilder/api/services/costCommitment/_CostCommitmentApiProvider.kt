/*
 * Supplies Ktorfit with a CostCommitmentApi, built as _CostCommitmentApiImpl over the Ktorfit
 * instance passed to create.
 */
package com.welvavex.kmp.ebuilder.api.services.costCommitment

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider

public class _CostCommitmentApiProvider : ClassProvider<CostCommitmentApi> {
  public override fun create(_ktorfit: Ktorfit): CostCommitmentApi = _CostCommitmentApiImpl(_ktorfit)
}
