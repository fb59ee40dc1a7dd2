/*
 * Performs the version lookup by building a Ktor GET request for the mobileVersionUpgrade path
 * with an os query parameter. It passes that request, with a description of the MobileVersion
 * type, to a KtorfitConverterHelper that runs the request and converts the response. The helper is
 * built once per instance from the same Ktorfit whose baseUrl prefixes the path.
 */
package com.welvavex.kmp.ebuilder.api.services.login

import com.welvavex.kmp.ebuilder.api.models.login.MobileVersion
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

public class _VersionApiImpl (
  private val _ktorfit: Ktorfit,
) : VersionApi {
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)
  @Suppress(
    "NAME_SHADOWING",
    "REDUNDANT_NULLABLE",
    "REDUNDANT_PROJECTION",
    "RemoveRedundantQualifierName",
    "USELESS_CAST",
    names = arrayOf("RedundantVisibilityModifier")
  )
  override suspend fun getLatestVersion(os: String): MobileVersion {
    val _extensionFnc = fun HttpRequestBuilder.() {
      this.method = HttpMethod.parse("GET")
      url {
        // The path is joined to baseUrl by plain string concatenation, so baseUrl needs a trailing
        // slash: a baseUrl ending in "v1/" gives "v1/mobileVersionUpgrade".
        takeFrom(this@_VersionApiImpl._ktorfit.baseUrl + "mobileVersionUpgrade")
        run {
          if (os != null) {
            val _valueTmp = os as Any
            val _keyTmp = "os"
            this@HttpRequestBuilder.parameter(_keyTmp, _valueTmp)
          }
        }
      }
    }

    val _typeData = TypeData.createTypeData(
      typeInfo = TypeInfo(
          MobileVersion::class,
          try {
            typeOf<MobileVersion>()
          } catch (_: Throwable) {
            // If typeOf throws, the KType is null and only the MobileVersion class reaches the
            // converter.
            null
          }
      )
    )

    return _helper.suspendRequest(_typeData, _extensionFnc)
  }
}
