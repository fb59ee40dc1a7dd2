/*
 * Declares a GET that asks for the latest mobile version for the operating system passed as the os
 * query.
 */
package com.welvavex.kmp.ebuilder.api.services.login

import com.welvavex.kmp.ebuilder.api.models.login.MobileVersion

import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.Query

interface VersionApi {
    @GET("mobileVersionUpgrade")
    suspend fun getLatestVersion(
        @Query("os") os: String,
    ): MobileVersion
}
