package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.BusinessCaseLabelItemBase
import com.welvavex.kmp.cityworks.api.models.pll.BusinessCaseLabelTreeApiRequest
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * BusinessCaseLabel service API.
 *
 * Base URL: `Services/PLL/BusinessCaseLabel`
 *
 * Endpoints:
 * - [labelTree] - Returns the case label tree for a provided request message
 *
 * @see BusinessCaseLabelTreeApiRequest
 * @see BusinessCaseLabelItemBase
 */
interface BusinessCaseLabelApi {

    /**
     * Returns the case label tree for a provided request message.
     *
     * @param request The label tree request
     * @return List of label items
     */
    @POST("Services/PLL/BusinessCaseLabel/LabelTree")
    suspend fun labelTree(
        @Body request: BusinessCaseLabelTreeApiRequest,
    ): ApiResponse<List<BusinessCaseLabelItemBase>>

    companion object {
        /** Base URL path for this service. */
        const val BASE_URL = "Services/PLL/BusinessCaseLabel"
    }
}
