/*
 * Declares the single entry point through which a caller reaches each service wrapper, with one
 * no-argument accessor per imported service type from the ams, general, gis and pll packages. The
 * interface fixes only the return types; how each wrapper is built or shared is left to the
 * implementing class. Accessors are independent of one another, so no call order is required among
 * them. The companion object holds string path prefixes, one per package group, all derived from
 * one private root.
 */
package com.welvavex.kmp.cityworks.api

import com.welvavex.kmp.cityworks.api.services.ams.AttachmentsApi
import com.welvavex.kmp.cityworks.api.services.ams.CategoryCustomFieldsTemplateApi
import com.welvavex.kmp.cityworks.api.services.ams.CodesApi
import com.welvavex.kmp.cityworks.api.services.ams.CommentsApi
import com.welvavex.kmp.cityworks.api.services.ams.ContractorApi
import com.welvavex.kmp.cityworks.api.services.ams.CrewApi
import com.welvavex.kmp.cityworks.api.services.ams.CustomerCallApi
import com.welvavex.kmp.cityworks.api.services.ams.DesignerApi
import com.welvavex.kmp.cityworks.api.services.ams.EmployeeApi
import com.welvavex.kmp.cityworks.api.services.ams.EntityApi
import com.welvavex.kmp.cityworks.api.services.ams.EquipmentApi
import com.welvavex.kmp.cityworks.api.services.ams.EquipmentCostApi
import com.welvavex.kmp.cityworks.api.services.ams.GISApi
import com.welvavex.kmp.cityworks.api.services.ams.InspectionApi
import com.welvavex.kmp.cityworks.api.services.ams.InspectionTemplateApi
import com.welvavex.kmp.cityworks.api.services.ams.LaborCostApi
import com.welvavex.kmp.cityworks.api.services.ams.LoginLinksApi
import com.welvavex.kmp.cityworks.api.services.ams.MaterialApi
import com.welvavex.kmp.cityworks.api.services.ams.MaterialCostApi
import com.welvavex.kmp.cityworks.api.services.ams.PreferencesServiceApi
import com.welvavex.kmp.cityworks.api.services.ams.ProjectsApi
import com.welvavex.kmp.cityworks.api.services.ams.RelatesApi
import com.welvavex.kmp.cityworks.api.services.ams.SearchApi
import com.welvavex.kmp.cityworks.api.services.ams.SecurityApi
import com.welvavex.kmp.cityworks.api.services.ams.ServiceRequestApi
import com.welvavex.kmp.cityworks.api.services.ams.ServiceRequestEntitiesApi
import com.welvavex.kmp.cityworks.api.services.ams.ServiceRequestTemplateApi
import com.welvavex.kmp.cityworks.api.services.ams.StoreroomApi
import com.welvavex.kmp.cityworks.api.services.ams.TasksApi
import com.welvavex.kmp.cityworks.api.services.ams.UniversalCustomFieldApi
import com.welvavex.kmp.cityworks.api.services.ams.WorkOrderApi
import com.welvavex.kmp.cityworks.api.services.ams.WorkOrderTemplateApi
import com.welvavex.kmp.cityworks.api.services.general.ActivityFieldValidationConfigurationApi
import com.welvavex.kmp.cityworks.api.services.general.ActivityLinkApi
import com.welvavex.kmp.cityworks.api.services.general.AuthenticationApi
import com.welvavex.kmp.cityworks.api.services.general.AuthorizationApi
import com.welvavex.kmp.cityworks.api.services.general.QueryApi
import com.welvavex.kmp.cityworks.api.services.general.TIDIntegrationAPI
import com.welvavex.kmp.cityworks.api.services.general.UnAuthorizedAuthenticationApi
import com.welvavex.kmp.cityworks.api.services.gis.MapServiceApi
import com.welvavex.kmp.cityworks.api.services.pll.BusCaseMapLogicApi
import com.welvavex.kmp.cityworks.api.services.pll.BusinessCaseLabelApi
import com.welvavex.kmp.cityworks.api.services.pll.CaseAddressApi
import com.welvavex.kmp.cityworks.api.services.pll.CaseApi
import com.welvavex.kmp.cityworks.api.services.pll.CaseCorrStatusApi
import com.welvavex.kmp.cityworks.api.services.pll.CaseCorrectionsApi
import com.welvavex.kmp.cityworks.api.services.pll.CaseInspectionRequestApi
import com.welvavex.kmp.cityworks.api.services.pll.CaseObjectApi
import com.welvavex.kmp.cityworks.api.services.pll.CaseObjectCommentsApi
import com.welvavex.kmp.cityworks.api.services.pll.CaseRelDocsApi
import com.welvavex.kmp.cityworks.api.services.pll.CaseStatusApi
import com.welvavex.kmp.cityworks.api.services.pll.CaseTaskApi
import com.welvavex.kmp.cityworks.api.services.pll.CaseTaskCommentsApi
import com.welvavex.kmp.cityworks.api.services.pll.CaseTaskResultsApi
import com.welvavex.kmp.cityworks.api.services.pll.CaseTypeApi
import com.welvavex.kmp.cityworks.api.services.pll.CaseUserApi
import com.welvavex.kmp.cityworks.api.services.pll.CaseViolationsApi
import com.welvavex.kmp.cityworks.api.services.pll.SubTypeApi
import com.welvavex.kmp.cityworks.api.services.pll.ViolationsApi

/**
 * Every member is abstract and takes no parameters, so each implementation must supply all of
 * them; adding a service type means adding an accessor here and in every implementing class.
 */
interface CityworksApi {
    fun getActivityLink(): ActivityLinkApi
    
    fun getAttachments(): AttachmentsApi

    fun getAuthentication(): AuthenticationApi

    /**
     * This returns UnAuthorizedAuthenticationApi, a type distinct from the AuthenticationApi
     * returned by getAuthentication, so pick the accessor by its return type rather than by the
     * word Authentication in the name.
     */
    fun getTokenAuthentication(): UnAuthorizedAuthenticationApi

    /**
     * The return type is spelled TIDIntegrationAPI, with uppercase API unlike the other service
     * types.
     */
    fun getTidIntegration(): TIDIntegrationAPI

    fun getAuthorization(): AuthorizationApi

    /**
     * From here through getCaseViolations every accessor returns a pll type, but getSubType and
     * getViolationsApi further down are pll too, so the order does not follow packages.
     */
    fun getBusinessCaseLabel(): BusinessCaseLabelApi

    fun getBusCaseMapLogic(): BusCaseMapLogicApi

    fun getCase(): CaseApi

    fun getCaseAddress(): CaseAddressApi

    fun getCaseCorrections(): CaseCorrectionsApi

    fun getCaseCorrStatus(): CaseCorrStatusApi

    fun getCaseInspectionRequest(): CaseInspectionRequestApi

    fun getCaseObject(): CaseObjectApi

    fun getCaseObjectComments(): CaseObjectCommentsApi

    fun getCaseRelDocs(): CaseRelDocsApi

    fun getCaseStatus(): CaseStatusApi

    fun getCaseTask(): CaseTaskApi

    fun getCaseTaskComments(): CaseTaskCommentsApi

    fun getCaseTaskResults(): CaseTaskResultsApi

    fun getCaseType(): CaseTypeApi

    fun getCaseUser(): CaseUserApi

    fun getCaseViolations(): CaseViolationsApi

    fun getCodes(): CodesApi

    fun getCrew(): CrewApi

    fun getDesigner(): DesignerApi

    fun getEmployee(): EmployeeApi

    fun getEntity(): EntityApi

    fun getEquipment(): EquipmentApi

    fun getEquipmentCost(): EquipmentCostApi

    fun getLaborCost(): LaborCostApi

    fun getMaterial(): MaterialApi

    fun getMaterialCost(): MaterialCostApi

    fun getInspection(): InspectionApi

    fun getInspectionTemplate(): InspectionTemplateApi

    /**
     * This returns the gis-package MapServiceApi, while getGisApi further down returns GISApi from
     * the ams package; they are separate types.
     */
    fun getMapService(): MapServiceApi

    fun getPreferences(): PreferencesServiceApi

    fun getProjects(): ProjectsApi

    fun getQuery(): QueryApi

    fun getRelates(): RelatesApi

    fun getSearch(): SearchApi

    fun getSecurity(): SecurityApi

    fun getServiceRequest(): ServiceRequestApi

    /**
     * This accessor, along with getViolationsApi, getGisApi, getLoginLinksApi, getCustomerCallApi,
     * getContractorApi and getFieldValidationConfigurationApi, keeps the Api suffix that most
     * other accessors drop, so search for both forms.
     */
    fun getServiceRequestEntitiesApi(): ServiceRequestEntitiesApi

    fun getServiceRequestTemplate(): ServiceRequestTemplateApi

    fun getStoreroom(): StoreroomApi

    fun getSubType(): SubTypeApi

    fun getTasks(): TasksApi

    fun getUniversalCustomField(): UniversalCustomFieldApi

    fun getViolationsApi(): ViolationsApi

    fun getWorkOrder(): WorkOrderApi

    fun getWorkOrderTemplate(): WorkOrderTemplateApi

    /**
     * The method name is singular and omits Template, but the returned type is
     * CategoryCustomFieldsTemplateApi.
     */
    fun getCategoryCustomField(): CategoryCustomFieldsTemplateApi

    fun getComments(): CommentsApi

    fun getGisApi(): GISApi

    fun getLoginLinksApi(): LoginLinksApi

    fun getCustomerCallApi(): CustomerCallApi

    fun getContractorApi(): ContractorApi

    fun getFieldValidationConfigurationApi(): ActivityFieldValidationConfigurationApi

    /**
     * The prefixes are compile-time constants built by string templates from BASE_URL, so changing
     * the root changes all four at once.
     */
    companion object{
        /**
         * Because this is private, outside code sees only the four derived prefixes; the root
         * carries no leading or trailing slash.
         */
        private const val BASE_URL = "Services"
        /**
         * This resolves to "Services/AMS", and the others follow the same pattern, for example
         * GENERAL_BASE_URL is "Services/General".
         */
        const val AMS_BASE_URL = "$BASE_URL/AMS"
        const val GENERAL_BASE_URL = "$BASE_URL/General"
        const val GIS_BASE_URL = "$BASE_URL/GIS"
        const val PLL_BASE_URL = "$BASE_URL/PLL"
    }
}
