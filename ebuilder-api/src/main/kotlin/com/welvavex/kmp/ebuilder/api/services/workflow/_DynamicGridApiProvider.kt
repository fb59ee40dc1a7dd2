/*
 * Lets Ktorfit obtain a DynamicGridApi by building its implementation from a Ktorfit instance.
 */
package com.welvavex.kmp.ebuilder.api.services.workflow

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public class _DynamicGridApiProvider : ClassProvider<DynamicGridApi> {
    /**
     * Each call builds a fresh implementation from that instance's base URL, HTTP client and
     * converter helper.
     */
    override fun create(_ktorfit: Ktorfit): DynamicGridApi =  _DynamicGridApiImpl(_ktorfit.baseUrl, _ktorfit.httpClient,
			KtorfitConverterHelper(_ktorfit))
}
