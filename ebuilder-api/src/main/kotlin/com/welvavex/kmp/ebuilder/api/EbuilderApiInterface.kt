package com.welvavex.kmp.ebuilder.api

import com.welvavex.kmp.ebuilder.api.services.account.AccountApi
import com.welvavex.kmp.ebuilder.api.services.agreement.AgreementApi
import com.welvavex.kmp.ebuilder.api.services.costCommitment.CostCommitmentApi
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
 * Defines the core interface for eBuilder API services.
 *
 * This interface acts as the main entry point to all specialized API service modules (LoginApi, DownloadApi, etc.).
 * It groups all available services that can interact with the eBuilder backend.
 */
interface EbuilderApiInterface {
    /**
     * Every implementation must supply all of these services; adding a property here requires each
     * implementer to provide it.
     */
    val version: VersionApi
    val login: LoginApi
    val project: ProjectApi
    val download: DownloadApi
    val document: DocumentApi
    val workflow: WorkflowApi
    val upload: UploadApi
    val dynamicGrid: DynamicGridApi
    /**
     * ssoApi, accountApi and agreementApi keep the Api suffix that the other properties drop; call
     * sites use these exact names.
     */
    val ssoApi: SsoApi
    val costCommitment: CostCommitmentApi
    val accountApi: AccountApi
    val agreementApi: AgreementApi

    /**
     * Clears the stored authentication tokens.
     */
    fun clearTokens()
}
