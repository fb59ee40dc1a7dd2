package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * The default Ktorfit implementation of [TasksApi].
 */
public fun Ktorfit.createTasksApi(): TasksApi = _TasksApiImpl(baseUrl, httpClient, KtorfitConverterHelper(this))
