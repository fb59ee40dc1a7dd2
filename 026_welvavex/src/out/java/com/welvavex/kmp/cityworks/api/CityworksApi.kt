/*
 * Declares one entry point that exposes each group of remote service calls as a read-only property
 * typed by that group's own service interface, drawn from the ams, general, gis and pll import
 * packages. Callers take a single CityworksApi instance and reach every endpoint group through it,
 * so the interface itself holds no state and asks for no call order. The companion object supplies
 * relative path prefixes for the four groups, each built from one private root segment.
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
 * Every member is an abstract val with no getter body, so each implementing class decides whether
 * a service object is created once or on each access. Adding a property here forces every
 * implementation to supply it.
 */
interface CityworksApi {
    val activityLink: ActivityLinkApi
    val attachments: AttachmentsApi
    val authentication: AuthenticationApi
    /**
     * The name and the type differ here: the property reads tokenAuthentication but holds an
     * UnAuthorizedAuthenticationApi. Callers must use the name as written and go by the type for
     * what it offers.
     */
    val tokenAuthentication: UnAuthorizedAuthenticationApi
    val tidIntegration: TIDIntegrationAPI
    val authorization: AuthorizationApi
    val businessCaseLabel: BusinessCaseLabelApi
    val case: CaseApi
    val caseAddress: CaseAddressApi
    val caseCorrections: CaseCorrectionsApi
    val caseCorrStatus: CaseCorrStatusApi
    val caseInspectionRequest: CaseInspectionRequestApi
    val caseObject: CaseObjectApi
    val caseObjectComments: CaseObjectCommentsApi
    val caseRelDocs: CaseRelDocsApi
    val caseStatus: CaseStatusApi
    val caseTask: CaseTaskApi
    val caseTaskComments: CaseTaskCommentsApi
    val caseTaskResults: CaseTaskResultsApi
    val caseType: CaseTypeApi
    val caseUser: CaseUserApi
    val caseViolations: CaseViolationsApi
    val codes: CodesApi
    val crew: CrewApi
    val designer: DesignerApi
    val employee: EmployeeApi
    val entity: EntityApi
    val equipment: EquipmentApi
    val equipmentCost: EquipmentCostApi
    val laborCost: LaborCostApi
    val material: MaterialApi
    val materialCost: MaterialCostApi
    val inspection: InspectionApi
    val inspectionTemplate: InspectionTemplateApi
    val mapService: MapServiceApi
    val preferences: PreferencesServiceApi
    val projects: ProjectsApi
    val query: QueryApi
    val relates: RelatesApi
    val search: SearchApi
    val security: SecurityApi
    val serviceRequest: ServiceRequestApi
    /**
     * This property, like violationsApi, gisApi, loginLinksApi, customerCallApi, contractorApi and
     * fieldValidationConfigurationApi, carries an Api suffix that its neighbours lack. Renaming
     * any of them to match breaks every caller that reads it.
     */
    val serviceRequestEntitiesApi: ServiceRequestEntitiesApi
    val serviceRequestTemplate: ServiceRequestTemplateApi
    val storeroom: StoreroomApi
    val subType: SubTypeApi
    val tasks: TasksApi
    val universalCustomField: UniversalCustomFieldApi
    val violationsApi: ViolationsApi
    val workOrder: WorkOrderApi
    val workOrderTemplate: WorkOrderTemplateApi
    val categoryCustomField: CategoryCustomFieldsTemplateApi
    val comments: CommentsApi
    val gisApi: GISApi
    val loginLinksApi: LoginLinksApi
    val customerCallApi: CustomerCallApi
    val contractorApi: ContractorApi
    val fieldValidationConfigurationApi: ActivityFieldValidationConfigurationApi
    /**
     * Only compile-time string constants live here, so they are reached as
     * CityworksApi.AMS_BASE_URL without needing an instance.
     */
    companion object {
        /**
         * Kept private so only the four group prefixes below are visible outside. Changing this
         * one segment moves all four prefixes at once.
         */
        private const val BASE_URL = "Services"

        /**
         * A string template built only from another const is resolved at compile time, so this can
         * stay const. Its value is "Services/AMS". It has no leading or trailing slash, so the
         * separator between it and a host or an endpoint path is not part of this value.
         */
        const val AMS_BASE_URL = "$BASE_URL/AMS"
        /**
         * Resolves to "Services/General", the prefix paired with the services in the general
         * import package, such as authentication and query.
         */
        const val GENERAL_BASE_URL = "$BASE_URL/General"
        /**
         * Resolves to "Services/GIS", paired with the gis import package that holds MapServiceApi.
         */
        const val GIS_BASE_URL = "$BASE_URL/GIS"
        /**
         * Resolves to "Services/PLL", paired with the case, task, violation and sub-type services
         * from the pll import package.
         */
        const val PLL_BASE_URL = "$BASE_URL/PLL"
    }
}
