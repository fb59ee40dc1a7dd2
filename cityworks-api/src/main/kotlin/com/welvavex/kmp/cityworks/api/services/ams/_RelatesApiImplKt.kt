@file:JvmName("_RelatesApiImplKt")

package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import kotlin.jvm.JvmName

// Creates the generated [RelatesApi] implementation for this Ktorfit instance.
public fun Ktorfit.createRelatesApi(): RelatesApi = _RelatesApiImpl(baseUrl, httpClient,
    de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper(this))
