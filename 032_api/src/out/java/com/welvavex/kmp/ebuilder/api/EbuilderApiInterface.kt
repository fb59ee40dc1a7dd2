package com.welvavex.kmp.ebuilder.api

import com.welvavex.kmp.ebuilder.api.services.account.AccountApi
import com.welvavex.kmp.ebuilder.api.services.agreement.AgreementApi
import com.welvavex.kmp.ebuilder.api.services.document.DocumentApi
import com.welvavex.kmp.ebuilder.api.services.download.DownloadApi
import com.welvavex.kmp.ebuilder.api.services.login.LoginApi
import com.welvavex.kmp.ebuilder.api.services.login.SsoApi
import com.welvavex.kmp.ebuilder.api.services.login.VersionApi
import com.welvavex.kmp.ebuilder.api.services.project.ProjectApi
import com.welvavex.kmp.ebuilder.api.services.upload.UploadApi
import com.welvavex.kmp.ebuilder.api.services.workflow.DynamicGridApi
import com.welvavex.kmp.ebuilder.api.services.workflow.WorkflowApi

/**
 * Interface that defines the main API for EBuilder operations
 * This interface provides a unified access point for all EBuilder API services
 */
interface EbuilderApiInterface {
    /**
     * API for version information
     */
    val version: VersionApi

    /**
     * API for login operations
     */
    val login: LoginApi

    /**
     * API for project operations
     */
    val project: ProjectApi

    /**
     * API for download operations
     */
    val download: DownloadApi

    /**
     * API for accessing and manipulating documents
     */
    val document: DocumentApi

    /**
     * API for accessing workflows
     */
    val workflow: WorkflowApi

    /**
     * API for upload operations
     */
    val upload: UploadApi

    /**
     * API for dynamic grid operations such as search filters
     */
    val dynamicGrid: DynamicGridApi

    /**
     * API for Sso Auth operations
     */
    val ssoApi: SsoApi
    /**
     * Account service, reached through this interface like the others; its name keeps the Api
     * suffix, as ssoApi does.
     */
    val accountApi: AccountApi
    /**
     * Agreement service, exposed here so callers reach every service from one entry point rather
     * than wiring each one.
     */
    val agreementApi: AgreementApi

    /**
     * Clears the stored tokens
     */
    fun clearTokens()
}
