/*
 * Connects the Cityworks service interfaces to HTTP through two Ktor clients built from one shared
 * setup. That setup registers JSON content negotiation and marks plain request objects as JSON;
 * the second client adds a plugin that attaches the stored bearer token. Two Ktorfit instances
 * over the same normalized base URL wrap these clients: the authentication service goes out
 * without a token, and every other getter builds its service on the token-bearing client. login
 * stores a token only on a successful reply, and the token plugin reads that field on every
 * request, so calling login or setting token first decides what later calls send.
 */
package com.welvavex.kmp.cityworks.api

import com.welvavex.kmp.cityworks.api.models.authentication.AuthenticateApiRequest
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
import com.welvavex.kmp.cityworks.api.services.ams.createAttachmentsApi
import com.welvavex.kmp.cityworks.api.services.ams.createCategoryCustomFieldsTemplateApi
import com.welvavex.kmp.cityworks.api.services.ams.createCodesApi
import com.welvavex.kmp.cityworks.api.services.ams.createCommentsApi
import com.welvavex.kmp.cityworks.api.services.ams.createContractorApi
import com.welvavex.kmp.cityworks.api.services.ams.createCrewApi
import com.welvavex.kmp.cityworks.api.services.ams.createCustomerCallApi
import com.welvavex.kmp.cityworks.api.services.ams.createDesignerApi
import com.welvavex.kmp.cityworks.api.services.ams.createEmployeeApi
import com.welvavex.kmp.cityworks.api.services.ams.createEntityApi
import com.welvavex.kmp.cityworks.api.services.ams.createEquipmentApi
import com.welvavex.kmp.cityworks.api.services.ams.createEquipmentCostApi
import com.welvavex.kmp.cityworks.api.services.ams.createGISApi
import com.welvavex.kmp.cityworks.api.services.ams.createInspectionApi
import com.welvavex.kmp.cityworks.api.services.ams.createInspectionTemplateApi
import com.welvavex.kmp.cityworks.api.services.ams.createLaborCostApi
import com.welvavex.kmp.cityworks.api.services.ams.createLoginLinksApi
import com.welvavex.kmp.cityworks.api.services.ams.createMaterialApi
import com.welvavex.kmp.cityworks.api.services.ams.createMaterialCostApi
import com.welvavex.kmp.cityworks.api.services.ams.createPreferencesServiceApi
import com.welvavex.kmp.cityworks.api.services.ams.createProjectsApi
import com.welvavex.kmp.cityworks.api.services.ams.createRelatesApi
import com.welvavex.kmp.cityworks.api.services.ams.createSearchApi
import com.welvavex.kmp.cityworks.api.services.ams.createSecurityApi
import com.welvavex.kmp.cityworks.api.services.ams.createServiceRequestApi
import com.welvavex.kmp.cityworks.api.services.ams.createServiceRequestEntitiesApi
import com.welvavex.kmp.cityworks.api.services.ams.createServiceRequestTemplateApi
import com.welvavex.kmp.cityworks.api.services.ams.createStoreroomApi
import com.welvavex.kmp.cityworks.api.services.ams.createTasksApi
import com.welvavex.kmp.cityworks.api.services.ams.createUniversalCustomFieldApi
import com.welvavex.kmp.cityworks.api.services.ams.createWorkOrderApi
import com.welvavex.kmp.cityworks.api.services.ams.createWorkOrderTemplateApi
import com.welvavex.kmp.cityworks.api.services.general.ActivityFieldValidationConfigurationApi
import com.welvavex.kmp.cityworks.api.services.general.ActivityLinkApi
import com.welvavex.kmp.cityworks.api.services.general.AuthenticationApi
import com.welvavex.kmp.cityworks.api.services.general.AuthorizationApi
import com.welvavex.kmp.cityworks.api.services.general.QueryApi
import com.welvavex.kmp.cityworks.api.services.general.TIDIntegrationAPI
import com.welvavex.kmp.cityworks.api.services.general.UnAuthorizedAuthenticationApi
import com.welvavex.kmp.cityworks.api.services.general.createActivityFieldValidationConfigurationApi
import com.welvavex.kmp.cityworks.api.services.general.createActivityLinkApi
import com.welvavex.kmp.cityworks.api.services.general.createAuthenticationApi
import com.welvavex.kmp.cityworks.api.services.general.createAuthorizationApi
import com.welvavex.kmp.cityworks.api.services.general.createQueryApi
import com.welvavex.kmp.cityworks.api.services.general.createTIDIntegrationAPI
import com.welvavex.kmp.cityworks.api.services.general.createUnAuthorizedAuthenticationApi
import com.welvavex.kmp.cityworks.api.services.gis.MapServiceApi
import com.welvavex.kmp.cityworks.api.services.gis.createMapServiceApi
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
import com.welvavex.kmp.cityworks.api.services.pll.createBusCaseMapLogicApi
import com.welvavex.kmp.cityworks.api.services.pll.createBusinessCaseLabelApi
import com.welvavex.kmp.cityworks.api.services.pll.createCaseAddressApi
import com.welvavex.kmp.cityworks.api.services.pll.createCaseApi
import com.welvavex.kmp.cityworks.api.services.pll.createCaseCorrStatusApi
import com.welvavex.kmp.cityworks.api.services.pll.createCaseCorrectionsApi
import com.welvavex.kmp.cityworks.api.services.pll.createCaseInspectionRequestApi
import com.welvavex.kmp.cityworks.api.services.pll.createCaseObjectApi
import com.welvavex.kmp.cityworks.api.services.pll.createCaseObjectCommentsApi
import com.welvavex.kmp.cityworks.api.services.pll.createCaseRelDocsApi
import com.welvavex.kmp.cityworks.api.services.pll.createCaseStatusApi
import com.welvavex.kmp.cityworks.api.services.pll.createCaseTaskApi
import com.welvavex.kmp.cityworks.api.services.pll.createCaseTaskCommentsApi
import com.welvavex.kmp.cityworks.api.services.pll.createCaseTaskResultsApi
import com.welvavex.kmp.cityworks.api.services.pll.createCaseTypeApi
import com.welvavex.kmp.cityworks.api.services.pll.createCaseUserApi
import com.welvavex.kmp.cityworks.api.services.pll.createCaseViolationsApi
import com.welvavex.kmp.cityworks.api.services.pll.createSubTypeApi
import com.welvavex.kmp.cityworks.api.services.pll.createViolationsApi
import com.welvavex.kmp.cityworks.api.support.CityworksToken
import de.jensklingenberg.ktorfit.Ktorfit
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.bearerAuth
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.content.OutgoingContent
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * The library's [CityworksApi]: every service over one Cityworks server at baseUrl.
 *
 * Request bodies go out as JSON and replies are read into [ApiResponse] through
 * [ApiResponseConverterFactory]. [getTokenAuthentication] runs on a client that carries no token;
 * every other service sends the token of the last successful [login] (or the one set on [token])
 * as a bearer Authorization header, unless the call sets that header itself (as
 * TIDIntegrationAPI.fetchGisIntegrations does).
 */
class CityworksClient(
    baseUrl: String,
    engine: HttpClientEngine? = null,
) : CityworksApi, AutoCloseable {

    /** The token sent on later calls; null until a login succeeds. */
    @Volatile
    var token: String? = null

    /**
     * One Json instance is shared by the content negotiation of both clients, so replies are read
     * the same way whether or not a token was sent.
     */
    private val json = Json {
        // Reply fields that have no matching model property are dropped instead of failing the
        // whole decode, so a server that returns extra fields still yields a value.
        ignoreUnknownKeys = true
        // A null or unknown value for a property with a default falls back to that default instead
        // of throwing. For example, a FieldType of "9" in a CWFieldBase reply matches no
        // FieldDataType code and decodes as fieldType = null.
        coerceInputValues = true
    }

    /**
     * Kept as a value so plainClient gets it in both engine branches; tokenClient inherits it
     * through config instead of applying it again.
     */
    private val configure: HttpClientConfig<*>.() -> Unit = {
        install(ContentNegotiation) { json(json) }
        // The services hand over plain request objects: mark them JSON so ContentNegotiation
        // encodes them. Bodies already encoded (multipart uploads, form fields) keep their own type.
        install(createClientPlugin("CityworksJsonBody") {
            // onRequest runs before ContentNegotiation serializes the body, so the content type
            // set here is already present when ContentNegotiation chooses a converter.
            onRequest { request, body ->
                if (body !is OutgoingContent && request.contentType() == null) {
                    // A request without a body carries Ktor's empty OutgoingContent and is skipped
                    // by the check above. A call that declared its own content type is also left
                    // alone, because the type is set only when none is present.
                    request.contentType(ContentType.Application.Json)
                }
            }
        })
    }

    /**
     * A null engine means the CIO engine is used. Either way the same configure block is applied,
     * so a supplied engine changes only the transport, not the JSON handling.
     */
    private val plainClient: HttpClient =
        if (engine == null) HttpClient(CIO, configure) else HttpClient(engine, configure)

    /**
     * Derived from plainClient, so it has the same JSON setup plus the token plugin. plainClient
     * itself never sends a token, which is why it serves the login path.
     */
    private val tokenClient: HttpClient = plainClient.config {
        install(createClientPlugin("CityworksToken") {
            // The token is read on every request rather than captured when the client is built. A
            // service object created before login therefore starts sending the new token as soon
            // as login stores it.
            onRequest { request, _ ->
                val current = token
                // While token is null no Authorization header is added, and the request reaches
                // the server unauthenticated. A header the call set itself always wins over the
                // stored token.
                if (current != null && !request.headers.contains(HttpHeaders.Authorization)) {
                    request.bearerAuth(current)
                }
            }
        })
    }

    // Ktorfit joins the service paths to the base URL by plain concatenation: it must end with "/".
    private val url = baseUrl.trimEnd('/') + "/"

    /**
     * Ktorfit for every service except token authentication; its calls pass through the token
     * plugin.
     */
    private val ktorfit = Ktorfit.Builder().baseUrl(url).httpClient(tokenClient)
        .converterFactories(ApiResponseConverterFactory()).build()

    /**
     * Differs from ktorfit only in using plainClient, so services built from it never carry the
     * stored token.
     */
    private val unauthorizedKtorfit = Ktorfit.Builder().baseUrl(url).httpClient(plainClient)
        .converterFactories(ApiResponseConverterFactory()).build()

    /**
     * Logs in with a login name and password. On success the returned token is kept in [token]
     * and sent on every later call; on failure [token] stays as it was.
     */
    suspend fun login(loginName: String, password: String): ApiResponse<CityworksToken> {
        // Goes through the client without the token plugin, so a token kept from an earlier
        // session is not attached to the login request itself.
        val response = getTokenAuthentication().authenticate(AuthenticateApiRequest(loginName, password))
        // value is null when the reply holds no token, for example on a failed login, and the safe
        // call then yields null.
        val newToken = response.value?.token
        // Both conditions must hold before the token is replaced. A reply with status OK but no
        // value, or a token paired with a non-OK status, leaves the previous token in place.
        // Because the field is volatile, the write is seen by requests running on other threads.
        if (response.status == ApiStatusCodes.OK && newToken != null) token = newToken
        // The reply is returned unchanged in every case, so the caller checks status and errors
        // itself; login never throws on a rejected login.
        return response
    }

    /**
     * Each call asks Ktorfit for a fresh service object, and none are cached here. The result runs
     * on plainClient, so it works before any token exists.
     */
    override fun getTokenAuthentication(): UnAuthorizedAuthenticationApi =
        unauthorizedKtorfit.createUnAuthorizedAuthenticationApi()

    /**
     * This getter and all the ones after it build their service from the token-bearing ktorfit, so
     * their calls send whatever token holds at the time each request is made.
     */
    override fun getActivityLink(): ActivityLinkApi = ktorfit.createActivityLinkApi()

    override fun getAttachments(): AttachmentsApi = ktorfit.createAttachmentsApi()

    override fun getAuthentication(): AuthenticationApi = ktorfit.createAuthenticationApi()

    /**
     * Built on the token client like the rest; a call that sets its own Authorization header keeps
     * it because the token plugin skips requests that already have one.
     */
    override fun getTidIntegration(): TIDIntegrationAPI = ktorfit.createTIDIntegrationAPI()

    override fun getAuthorization(): AuthorizationApi = ktorfit.createAuthorizationApi()

    override fun getBusinessCaseLabel(): BusinessCaseLabelApi = ktorfit.createBusinessCaseLabelApi()

    override fun getBusCaseMapLogic(): BusCaseMapLogicApi = ktorfit.createBusCaseMapLogicApi()

    override fun getCase(): CaseApi = ktorfit.createCaseApi()

    override fun getCaseAddress(): CaseAddressApi = ktorfit.createCaseAddressApi()

    override fun getCaseCorrections(): CaseCorrectionsApi = ktorfit.createCaseCorrectionsApi()

    override fun getCaseCorrStatus(): CaseCorrStatusApi = ktorfit.createCaseCorrStatusApi()

    override fun getCaseInspectionRequest(): CaseInspectionRequestApi = ktorfit.createCaseInspectionRequestApi()

    override fun getCaseObject(): CaseObjectApi = ktorfit.createCaseObjectApi()

    override fun getCaseObjectComments(): CaseObjectCommentsApi = ktorfit.createCaseObjectCommentsApi()

    override fun getCaseRelDocs(): CaseRelDocsApi = ktorfit.createCaseRelDocsApi()

    override fun getCaseStatus(): CaseStatusApi = ktorfit.createCaseStatusApi()

    override fun getCaseTask(): CaseTaskApi = ktorfit.createCaseTaskApi()

    override fun getCaseTaskComments(): CaseTaskCommentsApi = ktorfit.createCaseTaskCommentsApi()

    override fun getCaseTaskResults(): CaseTaskResultsApi = ktorfit.createCaseTaskResultsApi()

    override fun getCaseType(): CaseTypeApi = ktorfit.createCaseTypeApi()

    override fun getCaseUser(): CaseUserApi = ktorfit.createCaseUserApi()

    override fun getCaseViolations(): CaseViolationsApi = ktorfit.createCaseViolationsApi()

    override fun getCodes(): CodesApi = ktorfit.createCodesApi()

    override fun getCrew(): CrewApi = ktorfit.createCrewApi()

    override fun getDesigner(): DesignerApi = ktorfit.createDesignerApi()

    override fun getEmployee(): EmployeeApi = ktorfit.createEmployeeApi()

    override fun getEntity(): EntityApi = ktorfit.createEntityApi()

    override fun getEquipment(): EquipmentApi = ktorfit.createEquipmentApi()

    override fun getEquipmentCost(): EquipmentCostApi = ktorfit.createEquipmentCostApi()

    override fun getLaborCost(): LaborCostApi = ktorfit.createLaborCostApi()

    override fun getMaterial(): MaterialApi = ktorfit.createMaterialApi()

    override fun getMaterialCost(): MaterialCostApi = ktorfit.createMaterialCostApi()

    override fun getInspection(): InspectionApi = ktorfit.createInspectionApi()

    override fun getInspectionTemplate(): InspectionTemplateApi = ktorfit.createInspectionTemplateApi()

    override fun getMapService(): MapServiceApi = ktorfit.createMapServiceApi()

    override fun getPreferences(): PreferencesServiceApi = ktorfit.createPreferencesServiceApi()

    override fun getProjects(): ProjectsApi = ktorfit.createProjectsApi()

    override fun getQuery(): QueryApi = ktorfit.createQueryApi()

    override fun getRelates(): RelatesApi = ktorfit.createRelatesApi()

    override fun getSearch(): SearchApi = ktorfit.createSearchApi()

    override fun getSecurity(): SecurityApi = ktorfit.createSecurityApi()

    override fun getServiceRequest(): ServiceRequestApi = ktorfit.createServiceRequestApi()

    override fun getServiceRequestEntitiesApi(): ServiceRequestEntitiesApi = ktorfit.createServiceRequestEntitiesApi()

    override fun getServiceRequestTemplate(): ServiceRequestTemplateApi = ktorfit.createServiceRequestTemplateApi()

    override fun getStoreroom(): StoreroomApi = ktorfit.createStoreroomApi()

    override fun getSubType(): SubTypeApi = ktorfit.createSubTypeApi()

    override fun getTasks(): TasksApi = ktorfit.createTasksApi()

    override fun getUniversalCustomField(): UniversalCustomFieldApi = ktorfit.createUniversalCustomFieldApi()

    override fun getViolationsApi(): ViolationsApi = ktorfit.createViolationsApi()

    override fun getWorkOrder(): WorkOrderApi = ktorfit.createWorkOrderApi()

    override fun getWorkOrderTemplate(): WorkOrderTemplateApi = ktorfit.createWorkOrderTemplateApi()

    override fun getCategoryCustomField(): CategoryCustomFieldsTemplateApi = ktorfit.createCategoryCustomFieldsTemplateApi()

    override fun getComments(): CommentsApi = ktorfit.createCommentsApi()

    override fun getGisApi(): GISApi = ktorfit.createGISApi()

    override fun getLoginLinksApi(): LoginLinksApi = ktorfit.createLoginLinksApi()

    override fun getCustomerCallApi(): CustomerCallApi = ktorfit.createCustomerCallApi()

    override fun getContractorApi(): ContractorApi = ktorfit.createContractorApi()

    override fun getFieldValidationConfigurationApi(): ActivityFieldValidationConfigurationApi = ktorfit.createActivityFieldValidationConfigurationApi()

    /**
     * Closes both clients; any service object obtained earlier uses one of them and cannot be used
     * after this.
     */
    override fun close() {
        // The derived client is closed first, then the client it was configured from.
        tokenClient.close()
        plainClient.close()
    }
}
