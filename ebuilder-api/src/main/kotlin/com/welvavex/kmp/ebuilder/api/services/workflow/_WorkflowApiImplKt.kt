/*
 * Creates the WorkflowApi through _WorkflowApiImpl, which gets this Ktorfit's base URL, its HTTP
 * client and a converter helper built on it.
 */
@file:JvmName("_WorkflowApiImplKt")

package com.welvavex.kmp.ebuilder.api.services.workflow

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createWorkflowApi(): WorkflowApi = _WorkflowApiImpl(baseUrl, httpClient,
			KtorfitConverterHelper(this))
