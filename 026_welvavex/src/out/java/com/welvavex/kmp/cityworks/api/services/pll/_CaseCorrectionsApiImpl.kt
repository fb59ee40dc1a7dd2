/*
 * Sends the four case-correction calls of CaseCorrectionsApi through Ktorfit's HTTP client. Each
 * method builds a lambda that sets POST, the endpoint URL and the request object as body. It then
 * pairs that lambda with TypeData for the expected ApiResponse type and passes both to the shared
 * converter helper, which runs the call and converts the reply.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaCorrCommentsItem
import com.welvavex.kmp.cityworks.api.models.pll.CaCorrectionsItemBase
import com.welvavex.kmp.cityworks.api.models.pll.casecorrections.CaseCorrectionsAddCaCorrCommentApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casecorrections.CaseCorrectionsByCaTaskIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casecorrections.CaseCorrectionsGetCaCorrCommentsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casecorrections.CaseCorrectionsUpdateApiRequest
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _CaseCorrectionsApiImpl(
  private val _ktorfit: Ktorfit,
) : CaseCorrectionsApi {
  /**
   * Built once from the same Ktorfit instance, so every call goes through that instance.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun addCaCorrComment(request: CaseCorrectionsAddCaCorrCommentApiRequest): ApiResponse<CaCorrCommentsItem> {
    // The helper applies this lambda to the request builder; the lambda only configures the
    // request.
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        // The path is appended to baseUrl with no separator, so a baseUrl of "api/" gives
        // "api/Services/PLL/CaseCorrections/AddCaCorrComment".
        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseCorrections/AddCaCorrComment")
      }
      this.setBody(request)
    }

    // The reified typeInfo keeps the generic argument of ApiResponse, which is needed to pick the
    // body's decoding target.
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<CaCorrCommentsItem>>())
    // The helper returns a nullable value, and !! makes a null result throw NullPointerException.
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  override suspend fun byCaTaskIds(request: CaseCorrectionsByCaTaskIdsApiRequest): ApiResponse<List<CaCorrectionsItemBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseCorrections/ByCaTaskIds")
      }
      this.setBody(request)
    }

    // The list's element type is kept, so each item decodes as CaCorrectionsItemBase.
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<CaCorrectionsItemBase>>>())
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  override suspend fun getCaCorrComments(request: CaseCorrectionsGetCaCorrCommentsApiRequest
      ): ApiResponse<List<CaCorrCommentsItem>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        // Reading comments also uses POST, with the filter carried in the body.
        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseCorrections/GetCaCorrComments")
      }
      this.setBody(request)
    }

    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<CaCorrCommentsItem>>>())
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  override suspend fun update(request: CaseCorrectionsUpdateApiRequest): ApiResponse<CaCorrectionsItemBase> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseCorrections/Update")
      }
      this.setBody(request)
    }

    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<CaCorrectionsItemBase>>())
    // Same assertion as the other calls: a null conversion throws here.
    return _helper.suspendRequest(_typeData, _ext)!!
  }
}
