/*
 * Declares a Ktorfit client for three Preferences endpoints: mobile, user and global. Each one
 * POSTs its own request type and decodes an ApiResponse. Mobile and user each yield a single
 * settings object, while global yields a list of Preference entries.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.Preference
import com.welvavex.kmp.cityworks.api.models.UserPreferences
import com.welvavex.kmp.cityworks.api.models.preferences.GlobalPreferencesApiRequest
import com.welvavex.kmp.cityworks.api.models.preferences.MobileApiRequest
import com.welvavex.kmp.cityworks.api.models.preferences.MobilePreferences
import com.welvavex.kmp.cityworks.api.models.preferences.UserApiRequest

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

interface PreferencesServiceApi {

    @POST("Services/AMS/Preferences/Mobile")
    suspend fun mobile(@Body request: MobileApiRequest): ApiResponse<MobilePreferences>

    @POST("Services/AMS/Preferences/User")
    suspend fun user(@Body request: UserApiRequest): ApiResponse<UserPreferences>

    @POST("Services/AMS/Preferences/Global")
    suspend fun global(@Body request: GlobalPreferencesApiRequest): ApiResponse<List<Preference>>

    companion object{
        // Each path above is spelled out in full, so this value does not feed into them.
        const val BASE_URL = "Services/AMS/Preferences"
    }

}
