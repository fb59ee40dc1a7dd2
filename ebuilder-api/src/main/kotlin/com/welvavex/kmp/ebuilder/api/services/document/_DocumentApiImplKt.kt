/*
 * Lets a configured Ktorfit instance build the document API client from its own base URL and HTTP
 * client.
 */
@file:JvmName("_DocumentApiImplKt")

package com.welvavex.kmp.ebuilder.api.services.document

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

public fun Ktorfit.createDocumentApi(): DocumentApi {
  return _DocumentApiImpl(baseUrl, httpClient, KtorfitConverterHelper(this))
}
