@file:JvmName("_ProjectsApiImplKt")

package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import kotlin.jvm.JvmName

// Creates the generated [ProjectsApi] implementation for this Ktorfit instance.
public fun Ktorfit.createProjectsApi(): ProjectsApi = _ProjectsApiImpl(baseUrl, httpClient,
    de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper(this))
