package com.welvavex.kmp.ebuilder.api.services.agreement

import de.jensklingenberg.ktorfit.Ktorfit

/**
 * Instantiate the implementation of the @see [AgreementApi] class.
 *
 * @return The generated implementation [AgreementApi]
 */
public fun Ktorfit.createAgreementApi(): AgreementApi = _AgreementApiImpl(this)
