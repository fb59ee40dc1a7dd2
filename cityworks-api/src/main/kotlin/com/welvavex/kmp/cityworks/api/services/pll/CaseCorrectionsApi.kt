/*
 * Declares the PLL case-corrections endpoints for Ktorfit. Each suspend method POSTs its request
 * object as the JSON body to a path under Services/PLL/CaseCorrections and returns an ApiResponse.
 * The lookups return lists, while the update and add calls return a single item. Correction
 * lookups and updates work with CaCorrectionsItemBase, and comment reads and adds work with
 * CaCorrCommentsItem.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaCorrCommentsItem
import com.welvavex.kmp.cityworks.api.models.pll.CaCorrectionsItemBase
import com.welvavex.kmp.cityworks.api.models.pll.casecorrections.CaseCorrectionsAddCaCorrCommentApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casecorrections.CaseCorrectionsByCaTaskIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casecorrections.CaseCorrectionsGetCaCorrCommentsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casecorrections.CaseCorrectionsUpdateApiRequest
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

public interface CaseCorrectionsApi {
  /**
   * The paths have no leading slash, so Ktorfit resolves them against its configured base URL.
   */
  @POST("Services/PLL/CaseCorrections/ByCaTaskIds")
  public suspend fun byCaTaskIds(@Body `request`: CaseCorrectionsByCaTaskIdsApiRequest):
      ApiResponse<List<CaCorrectionsItemBase>>

  @POST("Services/PLL/CaseCorrections/Update")
  public suspend fun update(@Body `request`: CaseCorrectionsUpdateApiRequest):
      ApiResponse<CaCorrectionsItemBase>

  @POST("Services/PLL/CaseCorrections/GetCaCorrComments")
  public suspend fun getCaCorrComments(@Body `request`: CaseCorrectionsGetCaCorrCommentsApiRequest):
      ApiResponse<List<CaCorrCommentsItem>>

  @POST("Services/PLL/CaseCorrections/AddCaCorrComment")
  public suspend fun addCaCorrComment(@Body `request`: CaseCorrectionsAddCaCorrCommentApiRequest):
      ApiResponse<CaCorrCommentsItem>

  public companion object {
    // Holds the same prefix that each annotation above spells out in full.
    public const val BASE_URL: String = "Services/PLL/CaseCorrections"
  }
}
