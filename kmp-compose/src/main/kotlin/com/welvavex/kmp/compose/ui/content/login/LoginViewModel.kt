/*
 * Drives the login screen: it turns LoginEvent values from the UI into LoginUIState values and
 * reacts to OAuth progress and sync callbacks. Screen state lives in the single MutableStateFlow
 * _uiState. Some methods update it directly; others return a modified copy or a flow of copies,
 * which the event pipeline in init collects through UiStateCollector. An organisation name is
 * resolved from the local store or remotely, its SSO providers are listed, and sign-in runs either
 * by username and password or by browser OAuth. As a SyncProgressListenerInterface it then
 * finishes the login, forces an app upgrade, or clears config data, depending on how the sync
 * ended.
 */
package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.data.GlobalState
import com.welvavex.data.clearWorkflowsAndConfigData
import com.welvavex.data.repository.DatabaseFactory
import com.welvavex.data.repository.DriverFactory
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.appchooser.AppChooserRepositoryInterface
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.sync.common.SimpleTaskResult
import com.welvavex.data.sync.common.SyncStatus
import com.welvavex.data.sync.common.SyncTaskSet
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.compose.ui.commands.AcceptAgreementsCommandInterface
import com.welvavex.kmp.compose.ui.commands.CancelSyncCommandInterface
import com.welvavex.kmp.compose.ui.commands.FetchWorkflowTypesToStartCommandInterface
import com.welvavex.kmp.compose.ui.commands.LoginCommandInterface
import com.welvavex.kmp.compose.ui.commands.OfflineMapDownloadCommandInterface
import com.welvavex.kmp.compose.ui.commands.OpenEBuilderWebsiteCommandInterface
import com.welvavex.kmp.compose.ui.commands.SyncCompleteCommandInterface
import com.welvavex.kmp.compose.ui.commands.ValidateMFACommandInterface
import com.welvavex.presenter.login.isEbuilderBackend
import com.welvavex.kmp.compose.ui.content.SyncEventListeners
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.SyncProgressState
import com.welvavex.kmp.compose.ui.content.SyncSnackbarState
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.oauth.AUTHENTICATION_FINISHED
import com.welvavex.kmp.oauth.AUTHENTICATION_STARTED
import com.welvavex.kmp.oauth.OAuthProgress
import com.welvavex.kmp.oauth.authorizationgrant.AuthenticationStatus
import com.welvavex.kmp.oauth.loginAuthConfig
import com.welvavex.kmp.oauth.mapAuthConfig
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.presenter.login.OneMobileLoginManager
import com.welvavex.presenter.login.OrganisationManager
import com.welvavex.presenter.login.isAnalyticsEnabled
import com.welvavex.presenter.login.isCityworksBackend
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.settings.UploadUtilsJvm
import com.welvavex.settings.getBackupFiles
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import tables.Device_Users
import unnamed.OAuthFlowFactory
import unnamed.getCleanedString

/**
 * Constructor dependencies and Koin-injected members are combined here. The opt-in is needed for
 * flatMapConcat in init. Sync callbacks arrive through updateSyncProgressView and
 * clearSyncProgressStates, both of which write straight into _uiState.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class LoginViewModel(
    internal val oneMobileLoginManager: OneMobileLoginManager,
    private val settingsManager: SettingsManagerInterface,
    internal val loginCommand: LoginCommandInterface,
    internal val cancelSyncCommand: CancelSyncCommandInterface,
    internal val agreementsCommand: AcceptAgreementsCommandInterface,
    internal val validateMFACommand: ValidateMFACommandInterface,
    internal val openEBuilderWebsiteCommand: OpenEBuilderWebsiteCommandInterface,
    internal val downloadFilesAndFoldersCommand: FetchWorkflowTypesToStartCommandInterface,
    internal val appChooserRepository: AppChooserRepositoryInterface,
    private val globalDataRepository: GlobalDataRepositoryInterface,
    internal val credentials: CredentialsServiceInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val syncCompletedCommand: SyncCompleteCommandInterface,
    private val analytics: AnalyticsInterface,
    internal val offlineMapDownloadCommand: OfflineMapDownloadCommandInterface,
) : ViewModel(), SyncProgressListenerInterface, KoinComponent {

    /**
     * Resolved lazily by Koin on first access. It is only read for its database root directory
     * when backing up or clearing data after a sync.
     */
    private val driverFactory: DriverFactory by inject()
    private val databaseFactory: DatabaseFactory by inject()
    /**
     * Created per view model rather than injected. It serves organisation lookups, SSO configs,
     * the name history and the organisation preference.
     */
    internal val orgManager =
        OrganisationManager()

    /**
     * Has no replay and no buffer. An event emitted while nothing collects is dropped, and an emit
     * suspends until the init collector is ready for it, which is why onLoginEvent emits from its
     * own coroutine.
     */
    val uiEventFlow = MutableSharedFlow<LoginEvent>()
    /**
     * Internal so that the collectors, navigators and actions given this view model can write
     * screen state.
     */
    internal val _uiState = MutableStateFlow(LoginUIState())
    val uiState = _uiState.asStateFlow()

    init {


        // Pipeline for all UI events. Each event is mapped to a flow of states by
        // handleLoginEvent, and UiStateCollector applies the results.
        viewModelScope.launch {
            // flatMapConcat collects one event's flow completely before taking the next event, so
            // state emissions from two events never interleave and events are handled in the order
            // they were emitted.
            uiEventFlow.flatMapConcat { handleLoginEvent(it) }
                .collect(UiStateCollector(this@LoginViewModel))
        }
        viewModelScope.launch {
            // OAuthEventCollector receives progress published on the shared
            // OAuthProgress.progressFlow.
            OAuthProgress.progressFlow.collect(OAuthEventCollector(this@LoginViewModel))
        }
        viewModelScope.launch{
            updateOrgNameHistory()
        }

        // Starts each new login screen with no identity provider selected, so a previously chosen
        // SSO provider is not reused by mistake.
        viewModelScope.launch {
            UnityApiConfiguration.selectedIdpId = null
        }

        viewModelScope.launch {
            // Ends any existing session and clears user info before the auto-login check, so the
            // screen never starts signed in from an earlier run.
            oneMobileLoginManager.logout(
                disableTimer = false,
                clearUserInfo = true
            )
            // if auto-login is disabled, stop here
            if(GlobalState.AUTOMATION_DISABLE_AUTO_LOGIN){
                info("Auto-Login disabled by extra AUTOMATION_DISABLE_AUTO_LOGIN")
                return@launch
            }

            // When a user has logged in before, their organisation is prefilled and SubmitOrg is
            // raised as if the user had entered it. With no such user, the screen stays on its
            // initial content.
            val lastLoggedInUser = oneMobileLoginManager.getLastLoggedInUser()
            if (lastLoggedInUser != null) {
                _uiState.update {
                    it.copy(
                        orgName = lastLoggedInUser.organisation_name,
                        loginViewContentState = LoginViewContentState.SignInView
                    )
                }
                onLoginEvent(LoginEvent.SubmitOrg)
            }

        }


        viewModelScope.launch {
            // CacheClearedCollector reacts each time the settings manager reports a cleared cache.
            settingsManager.getCacheCleared().collect(CacheClearedCollector(this@LoginViewModel))
        }
    }

    // only non-eBuilder organisations get their config data cleared after a failed sync
    private suspend fun checkAndClearConfigOnFailure() {
        // Without a stored organisation there is nothing to clear, so a null result returns
        // without clearing anything.
        val organisation = oneMobileLoginManager.getOrganisation()
        if (organisation == null || isEbuilderBackend(organisation)) {
            return
        }
        oneMobileLoginManager.clearConfigData()
    }

    /**
     * Confirming the dialog starts a work sync in the background; progress and its outcome come
     * back through updateSyncProgressView.
     */
    internal fun onDialogConfirmed() {
        viewModelScope.launch {
            performWorkSync()
        }
    }

    private suspend fun performWorkSync() {
        // requireNotNull throws IllegalArgumentException when no user id is set, which fails this
        // launched coroutine instead of starting a sync.
        oneMobileLoginManager.performWorkSync(
            requireNotNull(credentials.userId),
            SyncTaskSet.WORK
        )
    }

    internal fun onDialogDismissed() {
        // Dismissing the dialog runs the login command on the current state. The states it emits
        // are discarded by the empty collect(), and only its navigation through onNavigate takes
        // effect.
        viewModelScope.launch {
            loginCommand.execute(
                _uiState.value,
                onNavigate = ::onNavigate
            ).collect()
        }
    }

    internal fun onNavigate(screen: String){
        info("LoginViewModel.onNavigate: $screen")
        // The login is left: a sync ending after this (the background work sync) must not navigate it again. The
        // screen registers the view model again when it is shown again.
        SyncEventListeners.unregisterListener(this)
        // Navigation runs in its own coroutine, so the state reset below happens without waiting
        // for it.
        viewModelScope.launch (
            block = { navigateToScreen(screen) }
        )

        // Both branches give the developer password, so the password field is reset to it, or to
        // empty when none is set. For example, devPassword "" gives "" and devPassword "abc" gives
        // "abc".
        val devPass = _uiState.value.devPassword
        val pass = if(devPass.isEmpty()) "" else devPass

        _uiState.update {
            it.copy(
                password = pass,
                showProgressDialog = false,
                snackbarState = it.snackbarState.copy(showPrompt = false),
                showAppUpgradeDialog = false,
                showBottomSheet = false
            )
        }
    }

    /**
     * Builds a new state but does not store it; the caller must emit it or apply it. Because each
     * branch already tests isError, the type is always INFO in the first branch and always ERROR
     * in the second. An error also hides the progress dialog and resets percentComplete to 0, so a
     * failure never leaves a spinner behind. Hiding a prompt clears its message to the empty
     * string resource.
     */
    internal fun showPrompt(
        event: LoginEvent.ShowPrompt,
    ): LoginUIState {
        val tmpUiState = uiState.value
        return if (event.show) {
            if (!event.isError) {
                tmpUiState.copy(
                    snackbarState = tmpUiState.snackbarState.copy(
                        showPrompt = true,
                        message = event.message,
                        type = if (event.isError) SnackbarType.ERROR else SnackbarType.INFO,
                        withDismissAction = true
                    )
                )
            } else {
                tmpUiState.copy(
                    snackbarState = tmpUiState.snackbarState.copy(
                        showPrompt = true,
                        message = event.message,
                        type = if (event.isError) SnackbarType.ERROR else SnackbarType.INFO,
                        withDismissAction = true
                    ),
                    percentComplete = 0f,
                    showProgressDialog = false
                )
            }
        } else {
            tmpUiState.copy(
                snackbarState = tmpUiState.snackbarState.copy(
                    showPrompt = false,
                    message = text(SharedRes.strings.empty_string)
                )
            )
        }
    }

    /**
     * Returns a copy with the dialog flag and message set and leaves _uiState untouched. The
     * message defaults to the empty string resource.
     */
    internal fun showProgress(
        showProgress: Boolean,
        progressMessage: String = text(SharedRes.strings.empty_string)
    ): LoginUIState {
        return _uiState.value.copy(
            showProgressDialog = showProgress, progressMessage = progressMessage
        )
    }



    /**
     * Clears any prompt and progress dialog first, so an earlier error does not stay on screen
     * during SSO. If no IdP matches idpId, the flow ends silently with nothing more emitted.
     * Connectivity is read once, from the current value. The OAuth result is written into _uiState
     * directly instead of being emitted from this flow.
     */
    internal fun ssoLogin(idpId: Long): Flow<LoginUIState> = flow {
        emit(
            showPrompt(
                LoginEvent.ShowPrompt(
                    show = false,
                    message = text(SharedRes.strings.empty_string),
                    isError = false
                )
            )
        )
        emit(showProgress(false))

        if (!initializeSsoConfig(idpId)) {
            return@flow
        }
        if (connectivityUtil.isConnected().value) {
            performOAuthLogin()
        } else {
            emit(
                showPrompt(
                    LoginEvent.ShowPrompt(
                        show = true,
                        message = text(SharedRes.strings.no_network_connection),
                        isError = true
                    )
                )
            )
        }
    }

    /**
     * The browser callback changes the progress dialog only on the AUTHENTICATION_STARTED and
     * AUTHENTICATION_FINISHED markers; other messages are ignored.
     */
    private suspend fun performOAuthLogin() {
        val oAuthFlow = OAuthFlowFactory.getOAuthFlowInterface()
        val result = oAuthFlow.authenticate { message, showProgress ->
            if (showProgress) {
                if (message == AUTHENTICATION_STARTED) {
                    _uiState.update {
                        it.copy(
                            showProgressDialog = true,
                            progressMessage = text(SharedRes.strings.browser_authentication_in_progress)
                        )
                    }
                }
            } else {
                if (message == AUTHENTICATION_FINISHED) {
                    _uiState.update {
                        it.copy(showProgressDialog = false, progressMessage = "")
                    }
                }
            }
        }
        // On success, the username from the result data replaces the plain username, and the login
        // command runs in a new coroutine with OAuth-specific navigation and state collection. A
        // success with no username only hides the progress dialog below.
        if (result.status == AuthenticationStatus.SUCCESS) {
            val userName = result.data?.get("username") ?: ""
            if (userName.isNotEmpty()) {
                _uiState.update {
                    it.copy(username = "", ssoUsername = userName, showProgressDialog = false, progressMessage = "")
                }
                viewModelScope.launch {
                    loginCommand.execute(
                        uiState.value,
                        OAuthLoginNavigator(this@LoginViewModel)
                    ).collect(OAuthLoginStateCollector(this@LoginViewModel))
                }
            }
        } else if (result.status == AuthenticationStatus.CANCELLED) {
            // Cancelling forgets the selected IdP and both usernames, then shows an error prompt.
            // Any other status just falls through to the progress reset.
            _uiState.update {
                it.copy(username = "", ssoUsername = "")
            }
            UnityApiConfiguration.selectedIdpId = null
            onLoginEvent(
                LoginEvent.ShowPrompt(
                    show = true,
                    message = text(SharedRes.strings.login_user_cancelled_authentication),
                    isError = true
                )
            )
        }
        // Runs after every authentication attempt, whatever its status, so the browser-progress
        // dialog is always closed.
        _uiState.update {
            it.copy(showProgressDialog = false, progressMessage = "")
        }
    }

    private suspend fun initializeSsoConfig(idpId: Long): Boolean {
        // Without a base URL in the global Unity configuration, the stored organisation's URL is
        // used before the IdP lookup.
        val cityworksBaseUrl = UnityApiConfiguration.cityworksBaseURL
        if (cityworksBaseUrl.isEmpty()) {
            oneMobileLoginManager.getOrganisation()?.let { org ->
                UnityApiConfiguration.cityworksBaseURL = org.url
            }
        }
        // The IdP is looked up by the organisation name currently shown and the given id. Its
        // settings are copied into the global loginAuthConfig that the OAuth flow reads, and the
        // IdP is marked as selected.
        val idp = oneMobileLoginManager.getOrganisationSSOConfig(uiState.value.orgName, idpId)
        info("initializeSsoConfig IDP_ID - ${idp?.idp_id}")
        if (idp != null) {
            loginAuthConfig.clientId = "${idp.client_id}"
            loginAuthConfig.baseUrl = "${idp.base_url}"
            loginAuthConfig.tokenUrl = idp.oauth2TokenUrl
            loginAuthConfig.authorizeUrl = idp.oauth2AuthorizeUrl
            loginAuthConfig.scope = idp.scope
            loginAuthConfig.clientConfigurationId = idp.idp_id
            UnityApiConfiguration.selectedIdpId = idpId

            val mapBaseUrl = idp.integrationBaseUrl
            // mapAuthConfig keeps its previous base URL when the IdP has no integration URL.
            if (null != mapBaseUrl) {
                mapAuthConfig.baseUrl = mapBaseUrl
            }
            return true
        }
        // A missing IdP returns false and leaves every global configuration as it was, apart from
        // the base URL filled in above.
        return false
    }



    /**
     * Posts the event from a new coroutine, so callers return at once and never wait for it. This
     * includes code running inside the event pipeline itself, which would otherwise be waiting on
     * its own collector.
     */
    fun onLoginEvent(loginEvent: LoginEvent) {
        viewModelScope.launch (block = { emitLoginEvent(loginEvent) })
    }

    internal suspend fun retrieveOrganization(): Flow<LoginUIState> {
        // The prompt is cleared through the event pipeline, so it is handled after the event now
        // being processed.
        onLoginEvent(
            LoginEvent.ShowPrompt(
                show = false,
                message = text(SharedRes.strings.empty_string),
                isError = false
            )
        )

        var loginState:Flow<LoginUIState>

        // If there is no last user, its organisation name is null and differs from the typed one,
        // so the remote path is taken. Only an exact name match with a locally stored organisation
        // uses local data.
        val lastLoggedInUser = orgManager.getLastLoggedInUser()
        info("Last logged in user details: ${lastLoggedInUser == null} ${lastLoggedInUser?.organisation_name} ${lastLoggedInUser?.user_name} current state org name: ${_uiState.value.orgName}")

            loginState = if (lastLoggedInUser?.organisation_name != _uiState.value.orgName) {
                // different org so always try get remote config first
                retrieveRemoteOrganisation()
            } else {
                // same org so fine to use local config; the sign-in goes to it, not to one looked up since
                val localOrg = orgManager.selectOrganization(_uiState.value.orgName)
                if (localOrg != null) {
                    retrieveLocalOrganisation(lastLoggedInUser)
                } else {
                    retrieveRemoteOrganisation()
                }
            }
        // Runs before the returned flow is collected, so the preference is saved even if the
        // remote lookup later fails. Saved passwords are fetched in a separate coroutine, and its
        // returned flow is discarded.
        orgManager.updateOrgPreference(_uiState.value.orgName)
        viewModelScope.launch{
            retrieveSavedPasswords()
        }

        return loginState
    }

    /**
     * True only on the sign-in view when the organisation has no SSO providers, whether the list
     * is null or empty.
     */
    private fun shouldPromptRetrievePassword(): Boolean {
        return uiState.value.loginViewContentState == LoginViewContentState.SignInView &&
                            uiState.value.ssoModelData.isNullOrEmpty()
    }

    /**
     * Only eBuilder organisations get stored credentials. The callback writes them into _uiState
     * and raises SubmitUser, so the sign-in continues without user input. Each returned flow holds
     * only the state at the time of return and does not reflect values that the callback sets
     * later.
     */
    internal suspend fun retrieveSavedPasswords():Flow<LoginUIState>{

        // retrieve the credenitals for ebuilder orgs and prefill password
        val orgConfig = orgManager.getOrganization()
        orgConfig?.let {
            if (isEbuilderBackend(it)) {
                if(!shouldPromptRetrievePassword()){
                    return flowOf(_uiState.value)
                }
                oneMobileLoginManager.retrieveCredentials { username, password ->
                    _uiState.update { state ->
                        state.copy(username = username, password = password)
                    }
                    onLoginEvent(LoginEvent.SubmitUser)
                }
                return flowOf(_uiState.value)
            }
        }


        return  flowOf(_uiState.value)
    }

    /**
     * Builds the sign-in state from stored SSO configs. A null IdP id becomes 0 and a null
     * provider name becomes empty.
     */
    private fun retrieveLocalOrganisation(lastLoggedInUser: Device_Users) : Flow<LoginUIState> = flow {
        // local organisation was found, build the UI state from its stored SSO configs
        val ssoModelData = mutableListOf<SSOModelData>()
        orgManager.getSsoConfigs(_uiState.value.orgName).forEach { config ->
            ssoModelData.add(
                SSOModelData(
                    idpID = config.idp_id ?: 0L,
                    ssoProviderName = config.provider_name ?: ""
                )
            )
        }

        // The username and password are prefilled only when the last user did not sign in through
        // an SSO provider; otherwise both stay empty.
        val username =
                if (lastLoggedInUser.sso_provider_name.isNullOrBlank()) lastLoggedInUser.user_name else ""

        val password =
                if (lastLoggedInUser.sso_provider_name.isNullOrBlank()) {
                    val devPass = _uiState.value.devPassword
                    if(devPass.isEmpty()) "" else devPass
                }
                else ""

        // Only an organisation with exactly one SSO provider and a Cityworks backend shows the
        // organisation view. For example, two providers give false without asking the login
        // manager.
        val isSingleCityWorkOrg = if (ssoModelData.size != 1) false else {
            oneMobileLoginManager.getOrganisation()?.let { isCityworksBackend(it) } ?: false
        }

            info("Updating state to ${_uiState.value.orgName} $username")

            val progressMsg = text(SharedRes.strings.empty_string)
            val contentState = if (isSingleCityWorkOrg) LoginViewContentState.OrganizationView
            else LoginViewContentState.SignInView

            _uiState.update {
                it.copy(
                    ssoModelData = ssoModelData,
                    username = username,
                    password = password,
                    loginViewContentState = contentState,
                    progressMessage = progressMsg,
                    percentComplete = 0f
                )
            }

            emit(_uiState.value)

        val oAuthUserName = credentials.oAuthUserName ?: ""
        var loggedInAutomatically = false

        // skip auto-login when it is disabled by the automation extra
        if (GlobalState.AUTOMATION_DISABLE_AUTO_LOGIN) {
            info("Auto-Login disabled by extra AUTOMATION_DISABLE_AUTO_LOGIN")
        } else {
            info("Login oAuthUserName - #$oAuthUserName#  lastLoggedInUser - #${lastLoggedInUser.user_name}#")
            // Developer auto-login needs both the autoLogin flag and a non-empty developer
            // password; it runs the SubmitUser action in its own coroutine.
            if (_uiState.value.autoLogin &&
                _uiState.value.devPassword.isNotEmpty()
            ) {
                info("Performing Auto-Login (Dev Settings option enabled)..")
                loggedInAutomatically = true
                viewModelScope.launch (block = { SubmitUserEventAction(this@LoginViewModel).run() })
            } else if (oAuthUserName.isNotEmpty() &&
                lastLoggedInUser.user_name == oAuthUserName
            ) {
                loggedInAutomatically = true
                info("Updating state to ${_uiState.value.orgName} $username")
                _uiState.update {
                    it.copy(
                        ssoModelData = ssoModelData,
                        username = username,
                        ssoUsername = oAuthUserName,
                        password = password,
                        loginViewContentState = contentState,
                        progressMessage = progressMsg,
                        percentComplete = 0f
                    )
                }
                emit(_uiState.value)
                // The provider whose name matches the last user's provider is configured. When no
                // provider matches, nothing is configured here.
                _uiState.value.ssoModelData?.find { it.ssoProviderName == lastLoggedInUser.sso_provider_name }
                    ?.let {
                        initializeSsoConfig(it.idpID)
                    }
                info("Performing SSO Auto-Login ssoProviderName - ${_uiState.value.ssoModelData?.firstOrNull()?.ssoProviderName}")
                // The browser login starts only when the login manager accepts another attempt; it
                // runs in its own coroutine, so this flow does not wait for it.
                if (oneMobileLoginManager.isValidLoginAttempt()) {
                    viewModelScope.launch (block = { performOAuthLogin() })
                }
            }
        }

        // single Cityworks SSO provider: submit it unless the user was logged in automatically
        if (isSingleCityWorkOrg) {
            // With a single Cityworks provider the SSO event is raised unless an SSO auto-login
            // already began. For example, a developer auto-login with no stored OAuth username
            // still raises it, because the empty OAuth username makes the first test true.
            if (oAuthUserName.isEmpty() || !loggedInAutomatically) {
                onLoginEvent(LoginEvent.SubmitUserSSO(ssoModelData.first().idpID))
            }
        }
        }

    /**
     * Shows a progress dialog while the organisation is fetched remotely, then emits the sign-in
     * state built from the result.
     */
    private fun retrieveRemoteOrganisation() : Flow<LoginUIState> = flow{
        emit(showProgress(true, progressMessage = text(SharedRes.strings.fetching_organisation)))

        val (organisation, simpleTaskResult) = orgManager.retrieveOrganisation(
            _uiState.value.orgName
        )

        if (organisation == null) {
            // A cancelled lookup only hides the progress dialog, without an error prompt.
            if (simpleTaskResult == SimpleTaskResult.CANCELLED){
                onLoginEvent(LoginEvent.ShowProgress(showProgress = false))
                return@flow
            }
            // The result's own message is shown when it is not blank; otherwise the generic
            // invalid-organisation text is used. Shown as an error prompt, it also hides the
            // progress dialog.
            val errorMessage =
                if (!simpleTaskResult.message.isNullOrBlank()) simpleTaskResult.message!! else text(
                    SharedRes.strings.login_org_validation_invalid_error
                )
            onLoginEvent(LoginEvent.ShowPrompt(show = true, message = errorMessage, isError = true))
            return@flow
        }


        // The history is refreshed only after a successful lookup, so invalid names never appear
        // in it.
        updateOrgNameHistory()

        // remote organisation found, collect its SSO configs
        val ssoModelData = mutableListOf<SSOModelData>()
        // Remote SSO configs take priority. The stored configs are used only when the remote list
        // is null, so a non-null empty list gives no providers.
        organisation.ssoConfig?.let { config ->
            config.forEach { cfg ->
                ssoModelData.add(
                    SSOModelData(
                        idpID = cfg.idpId,
                        ssoProviderName = cfg.providerName ?: ""
                    )
                )
            }
        } ?: orgManager.getSsoConfigs(_uiState.value.orgName).let { config ->
            config.forEach { cfg ->
                ssoModelData.add(
                    SSOModelData(
                        idpID = cfg.idp_id ?: 0L,
                        ssoProviderName = cfg.provider_name ?: ""
                    )
                )
            }
        }

        val updatePassword = _uiState.value.devPassword
        val password = if (updatePassword.isEmpty()) "" else updatePassword

        val isSingleCityWorkOrg = if (ssoModelData.size != 1) false else {
            oneMobileLoginManager.getOrganisation()?.let { isCityworksBackend(it) } ?: false
        }
            val ssoModelDataCopy = ssoModelData

            val progressMsg = text(SharedRes.strings.empty_string)
            // The shown organisation name becomes the description, else the name, else the typed
            // text, skipping empty strings. For example, an empty description and the name "North"
            // give "North".
            val orgDescription =
                organisation.description?.takeIf { it.isNotEmpty() }
                    ?: organisation.name?.takeIf { it.isNotEmpty() }
                    ?: _uiState.value.orgName
            val contentState = if (isSingleCityWorkOrg) LoginViewContentState.OrganizationView
            else LoginViewContentState.SignInView

           // The username is cleared because a remotely fetched organisation has no known last
           // user to prefill.
           val copyState =  _uiState.value.copy(
                ssoModelData = ssoModelDataCopy,
                orgName = orgDescription,
                username = "",
                password = password,
                loginViewContentState = contentState,
                progressMessage = progressMsg,
                percentComplete = 0f,
                showProgressDialog = false
            )

            emit(copyState)

            // With a single Cityworks provider, SSO starts immediately so the user does not have
            // to pick it.
            if (isSingleCityWorkOrg) {
                onLoginEvent(LoginEvent.SubmitUserSSO(ssoModelData.first().idpID))
            }

    }

    /**
     * Replaces the history in the state with the current list from the organisation manager.
     */
    private fun updateOrgNameHistory() {
        _uiState.update {
            it.copy(
                orgNameHistory = orgManager.getOrganizationsHistory()
            )
        }
    }

    /**
     * Emits nothing. Its only effect is the direct update of _uiState, and it happens only when
     * the flow is collected.
     */
    internal fun removeOrgNameFromHistory(orgName: String): Flow<LoginUIState> = flow {
        _uiState.update {
            it.copy(
                orgNameHistory = orgManager.removeOrganizationFromHistory(orgName)
            )
        }
    }
    /**
     * The logout runs in its own coroutine and is not awaited, so the reset state is emitted
     * straight away.
     */
    internal fun resetUser(): Flow<LoginUIState> = flow {
        viewModelScope.launch(block = { ResetUserLogoutAction(this@LoginViewModel).run() })
        val copyState = _uiState.value.copy(
            percentComplete = 0f,
            loginViewContentState = LoginViewContentState.SignInView,
            showProgressDialog = false,
            showAppUpgradeDialog = false,
            hasPendingAgreements = false,
            showBottomSheet = false,
            // A rejected code of this sign-in is not shown again at the next one.
            mfaVerificationFailure = false
        )
        emit(copyState)
    }

    /**
     * The logout runs in the background while the state returns to the sign-in view with an error
     * prompt. The agreement position is reset to the first one for the next attempt.
     */
    internal fun rejectAgreement(): Flow<LoginUIState> = flow {
        viewModelScope.launch(
            block = { RejectAgreementLogoutAction(this@LoginViewModel).run() }
        )
        val tmpUiState = uiState.value
        val newSnackbarState = tmpUiState.snackbarState.copy(
            showPrompt = true,
            message = text(SharedRes.strings.login_error_rejecting_agreement),
            type = SnackbarType.ERROR
        )
        val newUiState = tmpUiState.copy(
            percentComplete = 0f,
            loginViewContentState = LoginViewContentState.SignInView,
            showProgressDialog = false,
            snackbarState = newSnackbarState,
            showAppUpgradeDialog = false,
            agreementsIndex = 0,
            hasPendingAgreements = false,
            showBottomSheet = false
        )
        emit(newUiState)
    }

    /**
     * Progress is applied first, then the sync outcome, then any snackbar. When both the FAILED
     * status and an error snackbar arrive, failure handling can run through both paths.
     */
    override fun updateSyncProgressView(
        syncProgressViewState: SyncProgressState?,
        syncSnackbarState: SyncSnackbarState?,
        syncStatus: SyncStatus?
    ) {
        // The bottom sheet stays open only while no progress dialog is shown. For example, true &&
        // !true gives false as soon as a sync shows its dialog.
        syncProgressViewState?.let {
            _uiState.update { state ->
                state.copy(
                    progressMessage = syncProgressViewState.message,
                    showProgressDialog = syncProgressViewState.showProgressDialog,
                    percentComplete = it.percentComplete,
                    // The MFA and agreements steps are over once their sync runs.
                    showBottomSheet = state.showBottomSheet && !syncProgressViewState.showProgressDialog
                )
            }
        }
        syncStatus?.let {
            // Only COMPLETE, CANCELLED and FAILED act; every other status leaves the state alone.
            when(syncStatus) {
                SyncStatus.COMPLETE -> {
                    onSyncComplete()
                }
                SyncStatus.CANCELLED -> {
                    info("Sync has been cancelled.")
                    viewModelScope.launch {
                        checkAndClearConfigOnFailure()
                    }
                }
                SyncStatus.FAILED -> {
                    info("Sync failed")
                    onSyncFailure()
                }
                else -> {}
            }
        }

        syncSnackbarState?.let {
            info("SNACKBAR: LoginViewModel updateSyncProgressView ${syncSnackbarState.showSnackBar} ${syncSnackbarState.isError} ${syncSnackbarState.snackBarMessage}")
            onLoginEvent(
                LoginEvent.ShowPrompt(show = syncSnackbarState.showSnackBar,
                    message = syncSnackbarState.snackBarMessage,
                    isError = syncSnackbarState.isError
                )
            )

            // Optional failures are reported but keep the configuration. Any other error clears it
            // for non-eBuilder organisations.
            if (syncSnackbarState.isError && !syncSnackbarState.isOptionalFailure) {
                errorLog("Sync failed")
                viewModelScope.launch {
                    checkAndClearConfigOnFailure()
                }
            }
        }
    }

    private fun onSyncFailure() {
        viewModelScope.launch {
            // Runs only when the last config sync asks for an upgrade, that is, when
            // upgradeRequired is not empty; other failures return at once.
            val configSync = credentials.userId?.let { oneMobileLoginManager.getLastConfigSync(it) }
            val isVersionMismatch = configSync?.upgradeRequired?.isNotEmpty() == true
            if (!isVersionMismatch) return@launch

            // The last logged-in user's database files are zipped into the database root directory
            // before being cleared. The file name is built from the cleaned user name and the
            // current epoch milliseconds, so repeated failures create separate archives.
            val lastLoggedInUser =
                globalDataRepository.queryDeviceUsers().first { users -> users.last_logged_in == 1L }
            val dbName =
                "${lastLoggedInUser.organisation_name.getCleanedString()}_${lastLoggedInUser.user_name.getCleanedString()}"
            val timestamp = Clock.System.now().toEpochMilliseconds()
            val backupFiles =
                getBackupFiles(driverFactory.databaseRootDirectory, dbNames = listOf(dbName), true)
            UploadUtilsJvm.zip(backupFiles, "${lastLoggedInUser.user_name.getCleanedString()}_backup_$timestamp.zip", driverFactory.databaseRootDirectory)

            // Clears workflows and config data only after the backup zip has been written.
            clearWorkflowsAndConfigData(databaseFactory,globalDataRepository, driverFactory.databaseRootDirectory, false)
        }
    }

    private fun onSyncComplete() {
        viewModelScope.launch {
            // The same upgradeRequired test decides between forcing an upgrade and finishing the
            // login through the sync-complete command, with its own navigator and collector.
            val configSync = credentials.userId?.let { oneMobileLoginManager.getLastConfigSync(it) }
            val isUpgradeRequired = configSync?.upgradeRequired?.isNotEmpty() == true
            if (isUpgradeRequired) {
                upgradeApp()
            } else {
                val syncCompleted = syncCompletedCommand.execute(
                    uiState.value,
                    OnSyncCompleteNavigator(this@LoginViewModel)
                )
                syncCompleted.collect(
                    OnSyncCompleteStateCollector(this@LoginViewModel)
                )
            }
        }
    }

    /**
     * Clears local data and runs the login command, which navigates through
     * UpgradeAppNavigateReference. The user's upgrade marker is reset to empty only after that
     * command's flow has finished.
     */
    private fun upgradeApp() {
        viewModelScope.launch {
            clearWorkflowsAndConfigData(databaseFactory,globalDataRepository, driverFactory.databaseRootDirectory, false)

            loginCommand.execute(
                _uiState.value,
                UpgradeAppNavigateReference(this@LoginViewModel)
            ).collect()

            credentials.userId?.let { oneMobileLoginManager.updateUpgradeByUserId("", it) }
        }
    }


    internal suspend fun initAnalytics() {
        // Stops silently when there is no organisation, analytics is disabled for it, or there is
        // no analytics config.
        val org = oneMobileLoginManager.getOrganisation() ?: return
        if (!isAnalyticsEnabled(org)) return
        val analyticConfig = globalDataRepository.getAnalyticConfig() ?: return
        try {
            val attrs = mutableMapOf(
                "AccountId" to (org.organisationId ?: ""),
                "AccountName" to (org.description ?: "")
            )
            // Added after the account keys, so config entries with the same keys replace them.
            attrs.putAll(analyticConfig)
            analytics.initializeAnalytics(attrs)
            // identifyUser runs 20 seconds later in GlobalScope, so it can still run after this
            // view model is cleared. Exceptions thrown inside that coroutine are not caught by the
            // surrounding catch.
            GlobalScope.launch(Dispatchers.IO) {
                delay(20000) // delay 20 seconds
                analytics.identifyUser(attrs)
            }
        } catch (ex: Exception) {
            errorLog("Analytics Initialization failed", ex)
        }
    }

    /**
     * Unlike updateSyncProgressView, the percentage is taken from the given state, and the bottom
     * sheet and sync outcome are left untouched.
     */
    override fun clearSyncProgressStates(syncProgressState: SyncProgressState) {
        _uiState.update {
            it.copy(
                progressMessage = syncProgressState.message,
                showProgressDialog = syncProgressState.showProgressDialog,
                percentComplete = syncProgressState.percentComplete
            )
        }
    }

    /**
     * Clears only the password, leaving the username and the developer password as they are.
     */
    fun clearPassword(){
        _uiState.update { it.copy(password = "") }
    }
}
