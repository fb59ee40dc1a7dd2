/*
 * Declares the entity metadata endpoints. They fetch asset aliases and module groups with no body,
 * and entity configuration, entity types and PW entities with a body. Most calls return
 * ApiResponse-wrapped lists. pwEntities is the exception and returns its own response type, so
 * callers must unwrap it differently.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.entity.AssetAlias
import com.welvavex.kmp.cityworks.api.models.entity.Configuration
import com.welvavex.kmp.cityworks.api.models.entity.EntityConfiguration
import com.welvavex.kmp.cityworks.api.models.entity.PWEntity
import com.welvavex.kmp.cityworks.api.models.entity.PWModule
import com.welvavex.kmp.cityworks.api.models.entity.PwEntitiesApiRequest
import com.welvavex.kmp.cityworks.api.models.entity.PwEntitiesApiResponse
import com.welvavex.kmp.cityworks.api.models.entity.TypesApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

@Suppress("unused")
interface EntityApi {

    companion object {
        const val BASE_URL = "Services/AMS/Entity"
    }

    /**
     * allAliases and groups post with no body and return whole lists.
     */
    @POST("$BASE_URL/AllAliases")
    suspend fun allAliases(): ApiResponse<List<AssetAlias>>?

    @POST("$BASE_URL/Configuration")
    suspend fun configuration(
        @Body request: Configuration
    ): ApiResponse<List<EntityConfiguration>>?

    @POST("$BASE_URL/Groups")
    suspend fun groups(): ApiResponse<List<PWModule>>?

    @POST("$BASE_URL/PwEntities")
    suspend fun pwEntities(
        @Body request: PwEntitiesApiRequest
    ): PwEntitiesApiResponse?

    @POST("$BASE_URL/Types")
    suspend fun types(
        @Body request: TypesApiRequest
    ): ApiResponse<List<PWEntity>>?


}
