package com.welvavex.kmp.ebuilder.api.services.costCommitment

import de.jensklingenberg.ktorfit.Ktorfit

/**
 * Returns implementation of the corresponding interface class with the given [Ktorfit] instance.
 */
public fun Ktorfit.createCostCommitmentApi(): CostCommitmentApi = _CostCommitmentApiImpl(this)
