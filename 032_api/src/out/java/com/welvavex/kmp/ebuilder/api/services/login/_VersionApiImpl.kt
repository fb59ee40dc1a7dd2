/*
 * Implements VersionApi on top of Ktorfit. getLatestVersion builds a request lambda for a GET,
 * describes MobileVersion as the response type, and passes both to a converter helper that sends
 * the request and decodes the body.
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

public class _VersionApiImpl(
  private val _ktorfit: Ktorfit,
) : VersionApi {
  /**
   * Built once from the same Ktorfit instance, and reused by every call to getLatestVersion.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  public override suspend fun getLatestVersion(os: String): MobileVersion {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        // The URL is built by plain string concatenation, so baseUrl must end with a slash: a base
        // ending in "api/" gives "api/mobileVersionUpgrade".
        takeFrom(_ktorfit.baseUrl + "mobileVersionUpgrade")
      }
      if (os != null) {
        parameter("os", os.toString())
      }
    }
    val _typeData = TypeData.createTypeData(
          typeInfo = TypeInfo(MobileVersion::class, typeOf<MobileVersion>())
        )
    // The !! turns a null helper result into a NullPointerException, so callers receive either a
    // MobileVersion or an exception.
    val _result  = _helper.suspendRequest<MobileVersion, MobileVersion>(_typeData, _ext)!!
    return _result
  }
}
