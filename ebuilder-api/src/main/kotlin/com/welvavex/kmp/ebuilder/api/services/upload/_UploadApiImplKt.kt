/*
 * Adds a Ktorfit extension that builds an UploadApi from that instance's base URL and client, plus
 * a new converter helper.
 */
@file:JvmName("_UploadApiImplKt")

package com.welvavex.kmp.ebuilder.api.services.upload

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

fun Ktorfit.createUploadApi(): UploadApi {
  return _UploadApiImpl(_baseUrl = this.baseUrl, _httpClient = this.httpClient, _helper =
      KtorfitConverterHelper(this))
}
