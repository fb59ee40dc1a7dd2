/*
 * Adds an extension on Ktorfit that returns a WorkOrderApi bound to that instance's base URL, HTTP
 * client and converters.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createWorkOrderApi(): WorkOrderApi =
        _WorkOrderApiImpl(this.baseUrl, this.httpClient, KtorfitConverterHelper(this))
