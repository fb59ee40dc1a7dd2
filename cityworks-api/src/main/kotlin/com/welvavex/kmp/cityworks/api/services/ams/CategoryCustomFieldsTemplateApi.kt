/*
 * Declares a single POST endpoint that takes a ByIdsApiRequest body and returns the category
 * custom-field templates for the custom category IDs it carries, wrapped in ApiResponse.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CategoryCustField
import com.welvavex.kmp.cityworks.api.models.categoryCustomField.ByIdsApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

@Suppress("unused")
interface CategoryCustomFieldsTemplateApi {

    companion object {
        const val BASE_URL = "Services/AMS/CategoryCustomField"
    }

    /**
     * The path resolves to
     * Services/AMS/CategoryCustomField/CategoryCustomFieldsByCustomCategoryIds.
     */
    @POST("$BASE_URL/CategoryCustomFieldsByCustomCategoryIds")
    suspend fun byCustomCategoryIds(
        @Body request: ByIdsApiRequest
    ): ApiResponse<List<CategoryCustField>>?
}
