/*
 * Drives the login screen. It keeps a single LoginUIState in a MutableStateFlow and queues every
 * user action through uiEventFlow, where flatMapConcat handles events one at a time through
 * onLoginEventFlow and collectLoginEventResult. An organisation is loaded from the local database
 * or fetched remotely, and calculateOrgLoginConfig then picks one of three paths: an SSO page that
 * submits its only provider automatically, auto-login, or username and password. SSO sets up the
 * shared objects loginAuthConfig, mapAuthConfig and UnityApiConfiguration, runs browser OAuth and
 * then loginCommand. Sync callbacks update progress, then either navigate to the app chooser,
 * upgrade, or back up and clear data.
 */
package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.data.BackendType
import com.welvavex.data.ConfigDatabaseUtil
import com.welvavex.data.GlobalState
import com.welvavex.data.clearWorkflowsAndConfigData
import com.welvavex.data.repository.DatabaseFactory
import com.welvavex.data.repository.DriverFactory
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.appchooser.AppChooserRepositoryInterface
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.SnackbarUtil
import com.welvavex.data.repository.util.toBoolean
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
import com.welvavex.kmp.compose.ui.commands.ValidateMFACommandInterface
import com.welvavex.kmp.compose.ui.commands.isEbuilderBackend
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
import com.welvavex.kmp.util.guidFormat
import com.welvavex.kmp.util.info
import com.welvavex.presenter.login.OneMobileLoginManager
import com.welvavex.presenter.login.OrganisationManager
import com.welvavex.presenter.login.isAnalyticsEnabled
import com.welvavex.presenter.login.isCityworksBackend
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.settings.getBackupFiles
import com.welvavex.settings.zip
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.unity.api.model.OrganisationSsoConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import tables.Device_Users
import tables.Organisation_SSOConfig
import unnamed.OAuthFlowFactory
import unnamed.getCleanedString
import kotlin.time.Clock

/**
 * ViewModel for the Login workflow.
 *
 * This ViewModel handles:
 * - Organization and user login
 * - SSO authentication
 * - Sync progress tracking
 */
class LoginViewModel(
    internal val oneMobileLoginManager: OneMobileLoginManager,
    private val settingsManager: SettingsManagerInterface,
    internal val loginCommand: LoginCommandInterface,
    internal val cancelSyncCommand: CancelSyncCommandInterface,
    internal val agreementsCommand: AcceptAgreementsCommandInterface,
    internal val validateMFACommand: ValidateMFACommandInterface,
    internal val openEBuilderWebsiteCommand: OpenEBuilderWebsiteCommandInterface,
    internal val fetchWorkflowTypesToStartCommand: FetchWorkflowTypesToStartCommandInterface,
    internal val appChooserRepository: AppChooserRepositoryInterface,
    private val globalDataRepository: GlobalDataRepositoryInterface,
    internal val credentials: CredentialsServiceInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val analytics: AnalyticsInterface,
    internal val offlineMapDownloadCommand: OfflineMapDownloadCommandInterface,
    private val snackbarUtil: SnackbarUtil,
) : ViewModel(), SyncProgressListenerInterface, KoinComponent {

    // Injected dependencies using Koin
    private val driverFactory: DriverFactory by inject()
    /**
     * Resolved lazily through Koin on first use, like driverFactory; both are used only when
     * workflow and config data are cleared after a sync.
     */
    private val databaseFactory: DatabaseFactory by inject()

    /**
     * Created here rather than injected. It serves org history, SSO configs, preferences and the
     * remote organisation lookup.
     */
    internal val orgManager = OrganisationManager()

    /**
     * Created with no replay and no buffer, so emit suspends until the collector started in init
     * takes the event. An event emitted while nothing is subscribed is dropped.
     */
    val uiEventFlow = MutableSharedFlow<LoginEvent>()

    /**
     * The only writable copy of the screen state. Most helpers below return copies of it, and only
     * code that calls update or collectLoginEventResult actually changes it.
     */
    internal val _uiState = MutableStateFlow(LoginUIState())
    val uiState: StateFlow<LoginUIState> = _uiState.asStateFlow()


    /**
     * Starts five independent coroutines in viewModelScope, so they all stop when the ViewModel is
     * cleared.
     */
    init {

        // Process login events one after another
        viewModelScope.launch {
            // flatMapConcat fully collects each event's flow before it starts the next one. A
            // SubmitOrg followed by a SubmitUserSSO therefore can never interleave their state
            // emissions.
            uiEventFlow
                .flatMapConcat { event ->
                    onLoginEventFlow(event)
                }
                .collect { result ->
                    collectLoginEventResult(result)
                }
        }


        // Initialize auth progress collector
        viewModelScope.launch {
            // OAuth progress comes from a global flow rather than this ViewModel, so progress from
            // any OAuth flow reaches authProgressCollected.
            OAuthProgress.progressFlow
                .collect { progress ->
                    authProgressCollected(progress)
                }
        }

        // Fills the organisation dropdown from stored history before any input.
        viewModelScope.launch { updateOrgNameHistory() }

        // Initialize login state
        viewModelScope.launch {
            // Logs out any previous session silently before auto-login is tried, so auto-login
            // always starts from a logged-out state.
            oneMobileLoginManager.logout(
                showDialog = false,
                isPromptDismiss = true
            )

            // An automation flag that skips restoring the last user. Logout has already run, so
            // the screen stays empty.
            if (GlobalState.AUTOMATION_DISABLE_AUTO_LOGIN) {
                info("Auto-Login disabled by extra AUTOMATION_DISABLE_AUTO_LOGIN")
                return@launch
            }

            // If a last user exists, the screen is pre-filled with that user's organisation and
            // shows the sign-in view. SubmitOrg then runs the organisation lookup as if the user
            // had typed the name.
            val lastLoggedInUser = oneMobileLoginManager.getLastLoggedInUser()
            if (lastLoggedInUser != null) {
                _uiState.update {
                    it.copy(
                        orgName = lastLoggedInUser.organisation_name,
                        loginViewContentState = LoginViewContentState.SignInView,
                    )
                }
                // Goes through uiEventFlow, so it is handled only after any events already queued.
                onLoginEvent(LoginEvent.SubmitOrg)
            }
        }

        viewModelScope.launch {
            // Each value from the settings cache-cleared flow is passed to cacheClearedCollected
            // for as long as the ViewModel lives.
            settingsManager.getCacheCleared()
                .collect { result ->
                    cacheClearedCollected(result)
                }
        }

        viewModelScope.launch {
            // Runs concurrently with the auto-login coroutine above, so no order between the two
            // is guaranteed.
            loadLoginConfig()
        }

    }

    /**
     * Clears config data if the failed/cancelled login was for a non-eBuilder organisation.
     */
    private suspend fun checkAndClearConfigOnFailure() {
        // Does nothing when no organisation is stored. Config is kept when isEbuilderBackend() is
        // true and cleared for every other backend.
        val org = oneMobileLoginManager.getOrganisation()
        if (org != null && !org.isEbuilderBackend()) {
            oneMobileLoginManager.clearConfigData()
        }
    }

    /**
     * Performs the work sync when the user confirms the dialog.
     */
    internal fun onDialogConfirmed() {
        // Runs a sync of only the WORK task set, not a full login, for the user already stored in
        // credentials.
        viewModelScope.launch {
            performWorkSync()
        }
    }

    /**
     * Performs work-only sync for the current user.
     */
    private suspend fun performWorkSync() {
        // A missing user id throws IllegalArgumentException inside the launched coroutine instead
        // of skipping the sync.
        val syncTaskSet = SyncTaskSet.WORK
        (
            credentials.getUserId()
                ?: throw IllegalArgumentException("Required value was null.")
            ).let { userId -> oneMobileLoginManager.performWorkSync(userId, syncTaskSet) }
    }

    internal fun onDialogDismissed() {
        viewModelScope.launch {
            // Runs the login command on the current state with onDialogDismissedResult as its
            // callback. collect() with no action consumes the emitted values and discards them.
            loginCommand.execute(_uiState.value, ::onDialogDismissedResult).collect()
        }
    }

    /**
     * The navigation runs in a coroutine, but the state reset below runs at once, so the progress
     * dialog and snackbar are hidden before navigateTo has necessarily run.
     */
    internal fun onNavigate(screen: String) {
        info("LoginViewModel.onNavigate: $screen")
        viewModelScope.launch {
            navigateTo(screen)
        }
        // The typed password is replaced by devPassword, which may be empty, so a password the
        // user entered is not kept across navigation.
        val password = _uiState.value.devPassword.ifEmpty { "" }
        _uiState.update {
            it.copy(
                password = password,
                showProgressDialog = false,
                snackbarState = it.snackbarState.copy(
                    showSnackBar = false,
                ),
                isLoggingIn = false,
            )
        }
    }

    /**
     * Hides the platform snackbar through snackbarUtil at once, but only returns a copy with the
     * snackbar flag and message cleared. The caller must apply that copy to the state.
     */
    internal fun dismissPrompt(): LoginUIState {
        // Hide snackbar and clear its message

        snackbarUtil.hideSnackbar()
        return uiState.value.copy(
            snackbarState = uiState.value.snackbarState.copy(
                showSnackBar = false,
                snackBarMessage = text(SharedRes.strings.empty_string)
            )
        )
    }


    /**
     * Builds the next state without writing _uiState. Showing sets message, type and error flag.
     * Hiding also calls snackbarUtil.hideSnackbar directly.
     */
    internal fun showPrompt(event: LoginEvent.ShowPrompt): LoginUIState {
        val tmpUiState = uiState.value
        return if (event.show) {
            var updatedState = tmpUiState.copy(
                snackbarState = tmpUiState.snackbarState.copy(
                    showSnackBar = true,
                    snackBarMessage = event.message,
                    snackbarType = event.snackbarType,
                    isError = event.isError,
                ),
            )
            // A non-optional prompt also ends any progress. For example, a fatal error resets
            // progress to 0 and closes the dialog, while an optional-failure prompt leaves a
            // running sync's progress on screen.
            if (!event.isOptional) {
                updatedState = updatedState.copy(
                    progress = 0f, showProgressDialog = false
                )
            }
            updatedState
        } else {
            // Hide snackbar directly

            snackbarUtil.hideSnackbar()
            tmpUiState.copy(
                snackbarState = tmpUiState.snackbarState.copy(
                    showSnackBar = false,
                    snackBarMessage = text(SharedRes.strings.empty_string)
                )
            )
        }
    }

    /**
     * Updates the UI state with given progress and optionally a message.
     */
    internal fun showProgress(
        showProgress: Boolean, progressMessage: String = text(SharedRes.strings.empty_string)
    ): LoginUIState {
        // Copies only the dialog flag and message. The numeric progress value is left untouched.
        return _uiState.value.copy(
            showProgressDialog = showProgress,
            progressMessage = progressMessage
        )
    }

    /**
     * Returns a cold flow, so nothing runs until it is collected. The two emissions clear any
     * snackbar and progress left from an earlier attempt before the SSO config is read.
     */
    internal fun ssoLogin(
        idpId: Long,
    ): Flow<LoginUIState> = flow {
        //Reset states if any
        emit(
            showPrompt(
                LoginEvent.ShowPrompt(
                    false, text(SharedRes.strings.empty_string), false
                )
            )
        )
        emit(
            showProgress(
                showProgress = false
            )
        )
        // Stops silently, with no prompt, when no SSO config matches this organisation name and
        // idp id.
        if (!initializeSsoConfig(idpId)) {
            return@flow
        }
        // Reads the current snapshot of connectivity only. If the device is offline, the user sees
        // the no-network prompt and no browser is opened.
        if (connectivityUtil.isConnected().value) {
            performOAuthLogin()
        } else {
            emit(
                showPrompt(
                    LoginEvent.ShowPrompt(
                        true, text(SharedRes.strings.no_network_connection), true
                    )
                ),
            )
        }
    }

    /**
     * Initiates browser-based OAuth authentication.
     */
    private suspend fun performOAuthLogin() {
        // The platform OAuth implementation comes from a factory, and authenticate suspends until
        // the browser flow returns a result.
        val authorizationGrantFlow = OAuthFlowFactory.getOAuthFlowInterface()
        // Only the two known messages change the state: started with showProgress true opens the
        // browser-progress dialog, finished with showProgress false closes it. Any other message
        // is ignored.
        val authenticationResult = authorizationGrantFlow.authenticate { message, showProgress ->
            if (showProgress) {
                if (message == AUTHENTICATION_STARTED) {
                    _uiState.update { it.copy(progressMessage = text(SharedRes.strings.browser_authentication_in_progress), showProgressDialog = true) }
                }
            } else {
                if (message == AUTHENTICATION_FINISHED) {
                    _uiState.update { it.copy(progressMessage = "", showProgressDialog = false) }
                }
            }
        }

        if (authenticationResult.status == AuthenticationStatus.SUCCESS) {
            // A missing or empty username leaves both username fields unchanged. A non-empty one
            // replaces username and clears devUsername, so the login command uses the OAuth
            // identity.
            val userName = authenticationResult.data?.get("username") ?: ""

            if (userName.isNotEmpty()) {
                _uiState.update { it.copy(devUsername = "", username = userName) }
            }

            // The login runs in its own coroutine, so this method returns, and the dialog is reset
            // below, without waiting for the login to finish.
            viewModelScope.launch {
                loginCommand.execute(_uiState.value, ::performOAuthLoginResult).collect { result ->
                    collectLoginEventResult(result)
                }
            }
        } else if (authenticationResult.status == AuthenticationStatus.CANCELLED) {
            _uiState.update {
                it.copy(
                    devUsername = "", username = ""
                )
            }
            // Clearing the chosen provider stops a later login from reusing the cancelled
            // provider's id.
            UnityApiConfiguration.selectedIdpId = null

            onLoginEvent(
                LoginEvent.ShowPrompt(
                    show = true,
                    message = text(SharedRes.strings.login_user_cancelled_authentication),
                    isError = true,
                ),
            )
        }

        // Runs for every outcome, including statuses other than success and cancelled, so no
        // browser-progress dialog is left open.
        _uiState.update { it.copy(progressMessage = "", showProgressDialog = false) }
    }

    /**
     * Set up SSO configuration required to initiate browser-based OAuth authentication.
     */
    private suspend fun initializeSsoConfig(idpId: Long): Boolean {
        // Prepares the shared global OAuth configs before performOAuthLogin reads them. It returns
        // true only when a matching SSO config row exists.
        val org = oneMobileLoginManager.getOrganisation()

        // Only fills an empty base URL, so a value that is already set is never overwritten here.
        if (org != null && UnityApiConfiguration.cityworksBaseURL.isEmpty()) {
            UnityApiConfiguration.cityworksBaseURL = org.url
        }

        val currentState = uiState.value
        // The lookup is keyed by the organisation name currently in the state and the chosen idp
        // id.
        val ssoConfig = oneMobileLoginManager.getOrganisationSSOConfig(currentState.orgName, idpId)
        info("initializeSsoConfig IDP_ID - " + ssoConfig?.idp_id)
        if (ssoConfig != null) {
            loginAuthConfig.apply {
                clientId = ssoConfig.client_id.toString()
                baseUrl = ssoConfig.base_url.toString()
                // An empty or null token URL and authorize URL are both stored as null.
                tokenUrl = if (!ssoConfig.oauth2TokenUrl.isNullOrEmpty()) {
                    ssoConfig.oauth2TokenUrl
                } else {
                    null
                }
                authorizeUrl = if (!ssoConfig.oauth2AuthorizeUrl.isNullOrEmpty()) {
                    ssoConfig.oauth2AuthorizeUrl
                } else {
                    null
                }
                scope = ssoConfig.scope
                clientConfigurationId = ssoConfig.idp_id
                // The AccountId query parameter, formatted by guidFormat or empty when there is no
                // organisationId, is added only when isEbuilderBackend() is true.
                if (org?.isEbuilderBackend() == true) {
                    extraQueryParams = mapOf("AccountId" to (org.organisationId?.guidFormat() ?: ""))
                }
            }

            // Records which provider is in use. The cancel path clears it again.
            UnityApiConfiguration.selectedIdpId = idpId

            // mapAuthConfig is changed only when the config has an integration base URL; otherwise
            // its previous base URL stays.
            ssoConfig.integrationBaseUrl?.let { integrationBaseUrl ->
                mapAuthConfig.apply {
                    baseUrl = integrationBaseUrl
                }
            }
            return true
        } else return false
    }

    /**
     * Handles Login Actions
     */
    fun onLoginEvent(loginEvent: LoginEvent) {
        // Launching is needed because emit suspends until the init collector takes the event. This
        // lets non-suspending callers queue events.
        viewModelScope.launch {
            uiEventFlow.emit(loginEvent)
        }
    }

    /**
     * Retrieve organistaion from local if already stored and update the ui state based on sso status.
     */
    internal suspend fun retrieveOrganization(): Flow<LoginUIState> {
        // Queues a hide-prompt event rather than changing state directly, so the hide is handled
        // after any event already queued.
        onLoginEvent(LoginEvent.ShowPrompt(false, text(SharedRes.strings.empty_string), false))

        // The last user decides between the local and remote paths below.
        val lastLoggedInUser = orgManager.getLastLoggedInUser()

        info(
            "Last logged in user details: ${lastLoggedInUser == null} " +
                "${lastLoggedInUser?.organisation_name} " +
                "${lastLoggedInUser?.user_name} " +
                "current state org name: ${_uiState.value.orgName}",
        )

        // If the last logged user data differs from current login user organisation, then no need to restore organisation details.
        val retrievedFlow =
            if (lastLoggedInUser?.organisation_name != _uiState.value.orgName) {
                // When the typed organisation differs from the last user's, or there is no last
                // user, the remote lookup is always used. The local path needs both a matching
                // name and a stored organisation.
                retrieveRemoteOrganisation()
            } else {
                if (oneMobileLoginManager.getOrganisation() != null) {
                    retrieveLocalOrganisation(lastLoggedInUser)
                } else {
                    retrieveRemoteOrganisation()
                }
            }
        // Runs before the returned flow is collected, so it saves the name as typed, not the
        // display name the remote lookup may later put in the state.
        orgManager.updateOrgPreference(_uiState.value.orgName)

        // This check reads the stored organisation right away and does not wait for the flow
        // above. A null sso flag does not count as false, so no password retrieval happens.
        viewModelScope.launch {
            val organization = oneMobileLoginManager.getOrganisation()
            // retrieveSavedPasswords returns a flow that is dropped here; its callback and the
            // events it queues do all the work.
            if (organization?.sso?.toBoolean() == false) {
                retrieveSavedPasswords()
            }
        }

        return retrievedFlow
    }

    /**
     * Determine whether we should prompt retrievePassword().
     */
    private fun shouldPromptRetrievePassword(): Boolean {
        // True only on the sign-in view when no SSO providers are listed. A null ssoModelData,
        // which is what a forced username/password login produces, counts as empty.
        return (
            uiState.value.loginViewContentState == LoginViewContentState.SignInView &&
                uiState.value.ssoModelData?.isEmpty() != false
            )
    }

    /**
     * Retrieve saved passwords for signing into eBuilder backend.
     */
    internal suspend fun retrieveSavedPasswords(): Flow<LoginUIState> {
        // Works only when isEbuilderBackend() is true; for every other organisation it returns the
        // current state unchanged.
        val organization = orgManager.getOrganization()
        if (organization?.isEbuilderBackend() == true) {
            // Skipped on the SSO page, or when providers are listed, so a saved password never
            // bypasses SSO.
            if (!shouldPromptRetrievePassword()) return flowOf(_uiState.value)
            // canLoginEBuilder stays false until the credentials callback fills in the user name
            // and password.
            _uiState.update {
                it.copy(
                    canLoginEBuilder = false,
                )
            }
            // The callback runs only when credentials are retrieved. It fills in the fields and
            // then queues SubmitUser, which logs in automatically.
            oneMobileLoginManager.retrieveCredentials { username, password ->
                _uiState.update {
                    it.copy(
                        devUsername = username,
                        password = password,
                        canLoginEBuilder = true,
                    )
                }
                onLoginEvent(LoginEvent.SubmitUser)
            }
        }
        // Returns the state as it is right now. The credential callback may still change it later.
        return flowOf(_uiState.value)
    }

    /**
     * Retrieve organistaion from local storage and update the ui state.
     */
    private fun retrieveLocalOrganisation(lastLoggedInUser: Device_Users): Flow<LoginUIState> {
        return flow {
            // A null SSO list makes calculateOrgLoginConfig read the providers from the local
            // database instead of a server response.
            val config = calculateOrgLoginConfig(null, _uiState.value.orgName)
            val showSSOLoginPage = config.showSSOLoginPage
            // A last user who signed in through an SSO provider gets blank user name and password
            // fields. A password user gets back the stored user name and the developer password.
            val userName =
                if (lastLoggedInUser.sso_provider_name.isNullOrBlank()) {
                    lastLoggedInUser.user_name
                } else {
                    ""
                }
            val password =
                if (lastLoggedInUser.sso_provider_name.isNullOrBlank()) {
                    _uiState.value.devPassword.ifEmpty { "" }
                } else {
                    ""
                }

            _uiState.update { state ->
                info("Updating state to ${state.orgName} $userName")
                state.copy(
                    ssoModelData = config.ssoModelList?.toList(),
                    devUsername = userName,
                    password = password,
                    progressMessage = text(SharedRes.strings.empty_string),
                    progress = 0f,
                    loginViewContentState = if (showSSOLoginPage) LoginViewContentState.OrganizationView else LoginViewContentState.SignInView,
                    showProgressDialog = false,
                    supportsLegacyAndSSOLogin = config.supportsLegacyAndSSOLogin,
                )
            }
            // Emitted before any auto-login, so the screen shows the organisation's view even if
            // no login follows.
            emit(_uiState.value)
            // Null becomes empty, which never matches a user name in the SSO auto-login check
            // below.
            val oAuthUserName = credentials.getOAuthUserName() ?: ""

            var autoLoginSuccess = false
            if (GlobalState.AUTOMATION_DISABLE_AUTO_LOGIN) {
                info("Auto-Login disabled by extra AUTOMATION_DISABLE_AUTO_LOGIN")
            } else {

                info("Login oAuthUserName - #$oAuthUserName#  lastLoggedInUser - #${lastLoggedInUser.user_name}#")
                // Developer auto-login wins over SSO auto-login and needs a non-empty devPassword.
                // It marks the attempt successful as soon as the login is launched.
                if (_uiState.value.autoLogin && _uiState.value.devPassword.isNotEmpty()) {
                    info("Performing Auto-Login (Dev Settings option enabled)..")
                    autoLoginSuccess = true
                    viewModelScope.launch {
                        loginCommand.execute(_uiState.value, ::performOAuthLoginResult).collect { result ->
                            collectLoginEventResult(result)
                        }
                    }
                } else if (oAuthUserName.isNotEmpty() && lastLoggedInUser.user_name == oAuthUserName) {
                    // SSO auto-login applies only when the stored OAuth user name equals the last
                    // user's name. It also puts that name into username so the login command uses
                    // it.
                    autoLoginSuccess = true
                    _uiState.update { state ->
                        info("Updating state to ${state.orgName} $userName")
                        state.copy(
                            ssoModelData = config.ssoModelList?.toList(),
                            devUsername = userName,
                            username = oAuthUserName,
                            password = password,
                            progressMessage = text(SharedRes.strings.empty_string),
                            progress = 0f,
                            loginViewContentState = if (showSSOLoginPage) LoginViewContentState.OrganizationView else LoginViewContentState.SignInView,
                            showProgressDialog = false,
                        )
                    }

                    // A second emission so collectors see the OAuth user name before the login
                    // starts.
                    emit(_uiState.value)

                    // Set up the SSO config of the provider the user last logged in with
                    _uiState.value.ssoModelData
                        ?.firstOrNull { it.ssoProviderName == lastLoggedInUser.sso_provider_name }
                        ?.let { initializeSsoConfig(it.idpID) }

                    // The provider whose name matches the last user's sso_provider_name was set up
                    // just above; this log shows the first provider in the list, which may be a
                    // different one.
                    info("Performing SSO Auto-Login ssoProviderName - ${_uiState.value.ssoModelData?.firstOrNull()?.ssoProviderName}")
                    // The SSO login is launched only when isValidLoginAttempt approves it.
                    // autoLoginSuccess is already true, so a rejected attempt still stops the
                    // automatic SSO submit below.
                    if (oneMobileLoginManager.isValidLoginAttempt()) {
                        viewModelScope.launch {
                            loginCommand.execute(_uiState.value, ::performOAuthLoginResult).collect { result ->
                                collectLoginEventResult(result)
                            }
                        }
                    }
                }
            }

            // Submits the only provider when the SSO page applies and either no OAuth user is
            // stored or no auto-login ran. Example: developer auto-login with an empty stored
            // OAuth name still submits SSO, while a matching OAuth name does not.
            if (showSSOLoginPage && (oAuthUserName.isEmpty() || !autoLoginSuccess)) {
                //When auto login is enabled we should directly submit the oAuth instead of pressing the button
                val sso = config.ssoModelList?.firstOrNull()
                sso?.let {
                    onLoginEvent(LoginEvent.SubmitUserSSO(it.idpID))
                }
            }
        }
    }

    /**
     * Returns null unless isEbuilderBackend() is true and the organisation has an organisationId.
     * Otherwise it returns the TID config only when its active flag converts to true.
     */
    private suspend fun retrieveTIDConfigForOrganization(): Organisation_SSOConfig? {
        val org = oneMobileLoginManager.getOrganisation()
        val accountId = org?.organisationId
        if (org?.isEbuilderBackend() != true || accountId == null) {
            return null
        }
        return oneMobileLoginManager.getTidConfig(org)
            ?.takeIf { it.active?.toBoolean() == true }
    }

    /**
     * Carries the result of calculateOrgLoginConfig. A null ssoModelList means SSO is hidden
     * because username/password login is forced.
     */
    private data class OrgLoginConfig(
        val ssoModelList: Set<SSOModelData>?,
        val supportsLegacyAndSSOLogin: Boolean,
        val showSSOLoginPage: Boolean,
        val forceUsernamePasswordLogin: Boolean,
    )

    /**
     * The backend is read from the stored organisation, not from the ssoConfig argument, so that
     * organisation must be saved before this is called.
     */
    private suspend fun calculateOrgLoginConfig(ssoConfig: List<OrganisationSsoConfig>?, orgName: String): OrgLoginConfig {
        val isEbuilder = oneMobileLoginManager.getOrganisation()?.isEbuilderBackend() == true
        val isCityworksBackend = oneMobileLoginManager.getOrganisation()?.isCityworksBackend() == true
        val ssoModelList: MutableSet<SSOModelData> = mutableSetOf()

        // Begin with supporting legacy login, if eBuilder org. Otherwise, legacy login is unsupported.
        var supportsLegacyAndSSOLogin: Boolean = isEbuilder

        // If we found a TID configuration for this org, populate that (takes priority).
        val tidConfig = retrieveTIDConfigForOrganization()
        /**
         * An active TID config adds its provider first, with id 0 and an empty name when those are
         * null, and turns off legacy login.
         */
        tidConfig?.let {
            ssoModelList.add(
                SSOModelData(tidConfig.idp_id ?: 0L, tidConfig.provider_name ?: "")
            )
            supportsLegacyAndSSOLogin = false
        }

        // Populate the sso config given, if applicable. Otherwise, query to find one.
        if (ssoConfig != null) {
            // Server-supplied configs are used as given. The local database is consulted only when
            // none are passed in.
            ssoConfig.forEach { config ->
                ssoModelList.add(
                    SSOModelData(config.idpId, config.providerName ?: ""),
                )
            }
        } else {
            val dbOSSOConfig = orgManager.getSsoConfigs(orgName)
            dbOSSOConfig.forEach { config ->
                ssoModelList.add(
                    SSOModelData(config.idp_id ?: 0L, config.provider_name ?: ""),
                )
            }
        }

        // Determine whether username/password login is forced (eBuilder only).
        val forceUsernamePasswordLogin =
            if (!isEbuilder) {
                false
            } else {
                // Reads only the first value of the settings flow. toBooleanStrictOrNull is
                // case-sensitive, so "true" forces the login but "TRUE" or a missing value gives
                // false.
                val enabled: String? = settingsManager.getSettingValueFlow("pk_force_username_password_login").firstOrNull()
                enabled?.toBooleanStrictOrNull() ?: false
            }

        // Decide whether we show the login page with sso option (only applicable when sso provider is single)
        val showSSOLoginPage =
            ssoModelList.size == 1 && (isCityworksBackend || isEbuilder) && !forceUsernamePasswordLogin && !supportsLegacyAndSSOLogin

        /**
         * showSSOLoginPage needs exactly one provider on an isCityworksBackend() or
         * isEbuilderBackend() organisation, with no forced password login and no legacy login.
         * Example: with isEbuilderBackend() true and no TID config, legacy stays true, so one
         * provider still shows the sign-in view.
         */
        return OrgLoginConfig(
            // We should only populate the SSO config list if sso login is allowed. If we don't, clear it.
            ssoModelList = if (forceUsernamePasswordLogin) null else ssoModelList,
            supportsLegacyAndSSOLogin = supportsLegacyAndSSOLogin,
            showSSOLoginPage = showSSOLoginPage,
            forceUsernamePasswordLogin = forceUsernamePasswordLogin,
        )
    }

    /**
     * Retrieve organistaion from remote and update the ui state based on sso status.
     */
    private fun retrieveRemoteOrganisation(): Flow<LoginUIState> {
        // Shows the fetching dialog first, so there is feedback while the network call runs.
        return flow {
            emit(
                showProgress(
                    showProgress = true,
                    progressMessage = text(SharedRes.strings.fetching_organisation),
                ),
            )

            // When the organisation is null, orgResult tells a cancellation apart from a failure.
            val (organisation, orgResult) = orgManager.retrieveOrganisation(_uiState.value.orgName)
            val org = organisation
            if (org == null) {
                // A cancellation only hides the progress dialog, with no error prompt.
                if (orgResult == SimpleTaskResult.CANCELLED) {
                    onLoginEvent(
                        LoginEvent.ShowProgress(false),
                    )
                } else {
                    // A non-blank message from the result replaces the generic
                    // invalid-organisation text.
                    var msg = text(SharedRes.strings.login_org_validation_invalid_error)
                    val msgDetail = orgResult.message
                    if (!msgDetail.isNullOrBlank()) {
                        msg = msgDetail
                    }

                    onLoginEvent(
                        LoginEvent.ShowPrompt(
                            show = true,
                            message = msg,
                            isError = true,
                        ),
                    )
                }
            } else {
                // Called only after a successful fetch, so the dropdown picks up the newly stored
                // organisation.
                updateOrgNameHistory()

                // The server's SSO list is passed in, so the local SSO table is not read on this
                // path.
                val config = calculateOrgLoginConfig(org.ssoConfig, _uiState.value.orgName)

                val showSSOLoginPage = config.showSSOLoginPage
                // The organisation name shown becomes the description, then the name, then
                // whatever was typed. The user name is always cleared for a newly fetched
                // organisation.
                val state = _uiState.value.copy(
                    ssoModelData = config.ssoModelList?.toList(),
                    orgName = org.description ?: org.name ?: _uiState.value.orgName,
                    devUsername = "",
                    password = _uiState.value.devPassword.ifEmpty { "" },
                    loginViewContentState = if (showSSOLoginPage) LoginViewContentState.OrganizationView else LoginViewContentState.SignInView,
                    progressMessage = text(SharedRes.strings.empty_string),
                    progress = 0f,
                    showProgressDialog = false,
                    supportsLegacyAndSSOLogin = config.supportsLegacyAndSSOLogin,
                )

                // The state is emitted but not written here; collectLoginEventResult receives it
                // as the flow's result.
                emit(state)

                // If there's only 1 sso provider, go ahead and submit it.
                if (showSSOLoginPage) {
                    // Queues the SSO submit behind this flow; flatMapConcat runs it only after
                    // this flow completes.
                    val sso = config.ssoModelList?.firstOrNull()
                    sso?.let {
                        onLoginEvent(LoginEvent.SubmitUserSSO(it.idpID))
                    }
                }
            }
        }
    }

    /**
     * Retrieve organistaion name history update the ui state for dropdown based on availablity.
     */
    private fun updateOrgNameHistory() {
        // Reads the history synchronously inside update and replaces the whole list.
        _uiState.update { state ->
            state.copy(orgNameHistory = orgManager.getOrganizationsHistory())
        }
    }

    /**
     * Remove organisation name from history and update the ui state for dropdown.
     */
    internal fun removeOrgNameFromHistory(orgName: String): Flow<LoginUIState> =
        flow {
            // The flow emits nothing. It changes _uiState directly when collected, and does
            // nothing if it is never collected.
            _uiState.update { state ->
                state.copy(orgNameHistory = orgManager.removeOrganizationFromHistory(orgName))
            }
        }

    /**
     * Reset the login progress and update the ui state for sign in view.
     */
    internal fun resetUser(): Flow<LoginUIState> {
        return flow {
            // The command reset runs in its own coroutine, so the emitted state does not wait for
            // it.
            viewModelScope.launch {
                loginCommand.reset()
            }
            // Returns to the sign-in view and turns off progress, logging-in and agreements, while
            // keeping the user's entries.
            var state = _uiState.value
            state =
                state.copy(
                    progress = 0f,
                    loginViewContentState = LoginViewContentState.SignInView,
                    showProgressDialog = false,
                    isLoggingIn = false,
                    showAgreements = false,
                )
            emit(state)
        }
    }

    /**
     * Reject the agreement and update the ui state for sign in view with an error message.
     */
    internal fun rejectAgreement(): Flow<LoginUIState> {
        return flow {
            // The reject runs in its own coroutine; the error state below is emitted without
            // waiting for it.
            viewModelScope.launch {
                agreementsCommand.reject()
            }
            val tmpUiState = uiState.value
            // agreementIndex goes back to 0, so the next login shows the agreements from the first
            // one.
            val state = tmpUiState.copy(
                progress = 0f,
                loginViewContentState = LoginViewContentState.SignInView,
                showProgressDialog = false,
                snackbarState = tmpUiState.snackbarState.copy(
                    showSnackBar = true,
                    snackBarMessage = text(SharedRes.strings.login_error_rejecting_agreement),
                    snackbarType = SnackbarType.ERROR,
                ),
                isLoggingIn = false,
                agreementIndex = 0,
                showAgreements = false,
            )
            emit(state)
        }
    }

    /**
     * Handles sync callbacks in a fixed order: progress fields first, then the status outcome,
     * then the snackbar. Each part runs only when its argument is not null.
     */
    override fun updateSyncProgressView(
        syncProgressViewState: SyncProgressState?,
        syncSnackbarState: SyncSnackbarState?,
        syncStatus: SyncStatus?,
    ) {
        // Copies the message, percentage and dialog flag from the sync view state.
        syncProgressViewState?.let {
            _uiState.update { state ->
                state.copy(
                    progressMessage = it.message,
                    progress = it.percentComplete,
                    showProgressDialog = it.showProgressDialog,
                )
            }
        }
        // Only COMPLETE, CANCELLED and FAILED lead to an action; every other status is ignored
        // here.
        syncStatus?.let {
            when (it) {
                SyncStatus.COMPLETE -> {
                    onSyncComplete()
                }

                // A cancelled sync clears config data unless isEbuilderBackend() is true, so the
                // next login starts fresh.
                SyncStatus.CANCELLED -> {
                    info("Sync has been cancelled.")
                    viewModelScope.launch {
                        checkAndClearConfigOnFailure()
                    }
                }

                // onSyncFailure does work only when the last config sync reports that an upgrade
                // is required.
                SyncStatus.FAILED -> {
                    info("Sync failed")
                    onSyncFailure()
                }

                else -> {}
            }
        }

        // The snackbar goes through the event queue as a ShowPrompt, so a non-optional error also
        // resets the progress.
        syncSnackbarState?.let {
            info("SNACKBAR: LoginViewModel updateSyncProgressView ${it.showSnackBar} ${it.isError} ${it.snackBarMessage}")

            onLoginEvent(
                LoginEvent.ShowPrompt(
                    show = it.showSnackBar,
                    message = it.snackBarMessage,
                    isError = it.isError,
                    isOptional = it.isOptionalFailure,
                    snackbarType = it.snackbarType,
                )
            )

            // Only a non-optional error triggers the config clear; optional failures just show the
            // message.
            if (it.isError && !it.isOptionalFailure) {
                errorLog("Sync failed")
                viewModelScope.launch {
                    checkAndClearConfigOnFailure()
                }
            }
        }
    }

    /**
     * Backs up, then clears, local data when a failed sync reports a required upgrade. Each
     * missing precondition ends the coroutine quietly.
     */
    private fun onSyncFailure() {
        viewModelScope.launch {
            val userId = credentials.getUserId() ?: return@launch
            val lastSync = oneMobileLoginManager.getLastConfigSync(userId) ?: return@launch
            // An empty upgradeRequired value means no upgrade is pending, so nothing is backed up
            // or deleted.
            if (lastSync.upgradeRequired.isEmpty()) return@launch
            val userList = globalDataRepository.queryDeviceUsers()
            // first throws NoSuchElementException when no device user has last_logged_in equal to
            // 1, which ends this coroutine with that exception.
            val lastLoggedInUser = userList.first { it.last_logged_in == 1L }
            val organisationName = lastLoggedInUser.organisation_name
            val userName = lastLoggedInUser.user_name
            // The user's data folder name. For example, cleaned names "org" and "user" give
            // "org_user".
            val userDirectories = getCleanedString(organisationName) + "_" + getCleanedString(userName)
            val timestamp = Clock.System.now().toEpochMilliseconds()
            // The backup is zipped into the database root before the clear below deletes the data.
            // Example: a cleaned user name "user" and timestamp 1000 give "user_backup_1000.zip".
            zip(
                getBackupFiles(driverFactory.getDatabaseRootDirectory(), listOf(userDirectories), true),
                getCleanedString(lastLoggedInUser.user_name) + "_backup_" + timestamp + ".zip",
                driverFactory.getDatabaseRootDirectory()
            )
            clearWorkflowsAndConfigData(
                databaseFactory,
                globalDataRepository,
                driverFactory.getDatabaseRootDirectory(),
                false
            )
        }
    }

    /**
     * After a successful sync, an empty or missing upgradeRequired sends the user to the app
     * chooser; any other value starts the upgrade.
     */
    private fun onSyncComplete() {
        viewModelScope.launch {
            val lastSync = (credentials.getUserId())
                ?.let { userId -> oneMobileLoginManager.getLastConfigSync(userId) }
            // A null user id leaves lastSync null, which also counts as empty and navigates.
            if (lastSync?.upgradeRequired.isNullOrEmpty()) {
                _uiState.update { state ->
                    state.copy(
                        progressMessage = text(SharedRes.strings.empty_string),
                        showProgressDialog = false,
                    )
                }
                // onNavigate also resets the password and the logging-in flags.
                onNavigate("/app-chooser")
            } else {
                upgradeApp()
            }
        }
    }

    /**
     * Clears workflows and config, logs in again through the login command, and only after that
     * resets the user's upgrade flag to an empty string.
     */
    private fun upgradeApp() {
        viewModelScope.launch {
            clearWorkflowsAndConfigData(
                databaseFactory,
                globalDataRepository,
                driverFactory.getDatabaseRootDirectory(),
                false
            )
            // collect() suspends until the login flow completes, so the upgrade flag below is
            // cleared only after the new login.
            loginCommand.execute(_uiState.value, ::upgradeAppResult).collect()
            (credentials.getUserId())
                ?.let { userId -> oneMobileLoginManager.updateUpgradeByUserId("", userId) }

        }
    }


    /**
     * Copies the message, percentage and dialog flag from the given progress state, overwriting
     * the current values.
     */
    override fun clearSyncProgressStates(syncProgressState: SyncProgressState) {
        _uiState.update { state ->
            state.copy(
                progressMessage = syncProgressState.message,
                progress = syncProgressState.percentComplete,
                showProgressDialog = syncProgressState.showProgressDialog,
            )
        }
    }


    /**
     * Initialize Analytics
     */

    internal suspend fun initAnalytics() {
        // Does nothing without a stored organisation or when analytics are not enabled for it.
        val org = oneMobileLoginManager.getOrganisation() ?: return
        if (org.isAnalyticsEnabled().not()) {
            return
        }

        // A null analytics config from the repository also skips initialisation.
        val config = globalDataRepository.getAnalyticConfig() ?: return
        try {
            // append additional analytics parameters
            val updatedOrgAnalyticsConfig = mutableMapOf(
                "AccountId" to (org.organisationId ?: ""),
                "AccountName" to (org.description),
            )
            // Keys from the repository config overwrite AccountId or AccountName if it contains
            // them. The backend and Permit keys set afterwards overwrite the config in turn.
            updatedOrgAnalyticsConfig.putAll(config)

            // Exactly one of Construct or Maintain is set: Construct for UNITY_CONSTRUCT, Maintain
            // for every other backend type.
            val backendType = globalDataRepository.getBackendType()
            if (backendType == BackendType.UNITY_CONSTRUCT) {
                updatedOrgAnalyticsConfig["Construct"] = "true"
            } else {
                updatedOrgAnalyticsConfig["Maintain"] = "true"
            }
            updatedOrgAnalyticsConfig["Permit"] =
                ConfigDatabaseUtil.isPermitLicensed.toString()

            analytics.initializeAnalytics(updatedOrgAnalyticsConfig)
            // GlobalScope does not belong to the ViewModel, so the identify event is still sent 20
            // seconds later after the ViewModel is cleared.
            GlobalScope.launch(Dispatchers.IO) {
                delay(ANALYTICS_DELAY_MILLIS)
                analytics.emitIdentifyEvent()
            }

        } catch (e: Exception) {
            errorLog("Analytics Initialization failed", e)
        }
    }

    /**
     * Clears only the typed password; devPassword and the other fields stay.
     */
    fun clearPassword() {
        _uiState.update { state ->
            state.copy(
                password = ""
            )
        }
    }

    companion object {
        /**
         * 20,000 milliseconds, that is 20 seconds, between initialising analytics and sending the
         * identify event.
         */
        const val ANALYTICS_DELAY_MILLIS = 20_000L
    }
}
