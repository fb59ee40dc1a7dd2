package com.welvavex.kmp.ebuilder.api.services.login

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Extension function to create an instance of [VersionApi] from an existing [Ktorfit] instance.
 */
@Suppress("NO_ACTUAL_FOR_EXPECT")
public fun Ktorfit.createVersionApi(): VersionApi = _VersionApiImpl(baseUrl, httpClient,
    KtorfitConverterHelper(this))
