/*
 * Sends the equipment ByIds lookup as a POST to the AMS service and returns the decoded reply.
 * byIds passes a request-building lambda and the target TypeInfo to
 * KtorfitConverterHelper.suspendRequest. That call then sends the request on the shared HttpClient
 * and converts the response into ApiResponse<List<EquipmentBase>>.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.crew.EquipmentBase
import com.welvavex.kmp.cityworks.api.models.equipment.ByIdsApiRequest
import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfo
import io.ktor.utils.io.InternalAPI
import kotlin.reflect.typeOf

@OptIn(InternalKtorfitApi::class, InternalAPI::class)
internal class _EquipmentApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper
) : EquipmentApi {
    override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<EquipmentBase>> {
        return _helper.suspendRequest(_httpClient, {
            method = HttpMethod.parse("POST")
            // The path is joined by plain string concatenation with no separator, so _baseUrl must
            // already end in a slash: a base of "/cw/" gives "/cw/Services/AMS/Equipment/ByIds",
            // while "/cw" would give "/cwServices/AMS/Equipment/ByIds".
            url { takeFrom(_baseUrl + "Services/AMS/Equipment/ByIds") }
            // An OutgoingContent request is sent as is with a null bodyType; any other value
            // carries the ByIdsApiRequest TypeInfo so the client's content converter can serialize
            // it.
            if((request as Any?)==null) {setBody(NullBody); bodyType = io.ktor.util.reflect.TypeInfo(ByIdsApiRequest::class, typeOf<ByIdsApiRequest>())}
            else when(request as Any) {
            is OutgoingContent -> {setBody(request); bodyType = null}
            else -> {setBody(request); bodyType = io.ktor.util.reflect.TypeInfo(ByIdsApiRequest::class, typeOf<ByIdsApiRequest>())}
            }
        },typeInfo<ApiResponse<List<EquipmentBase>>>())!!
    }

}
