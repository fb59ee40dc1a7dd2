package com.welvavex.kmp.ebuilder.api.services.project

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Extension function to create an instance of [ProjectApi] from an existing [Ktorfit] instance.
 */
@Suppress("NO_ACTUAL_FOR_EXPECT")
public fun Ktorfit.createProjectApi(): ProjectApi = _ProjectApiImpl(baseUrl, httpClient,
    KtorfitConverterHelper(this))
