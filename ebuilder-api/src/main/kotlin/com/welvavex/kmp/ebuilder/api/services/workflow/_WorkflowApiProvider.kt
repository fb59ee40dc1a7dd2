/*
 * Lets Ktorfit obtain a WorkflowApi by building its implementation from a Ktorfit instance.
 */
package com.welvavex.kmp.ebuilder.api.services.workflow

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _WorkflowApiProvider : ClassProvider<WorkflowApi> {
    /**
     * Each call builds a fresh implementation from that instance's base URL, HTTP client and
     * converter helper.
     */
    override fun create(_ktorfit: Ktorfit): WorkflowApi =  _WorkflowApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient,
			KtorfitConverterHelper(_ktorfit))
}
