/*
 * Drives the login screen state: organisation lookup, username/password and SSO sign-in, automatic
 * re-login of the last user, and reactions to sync progress. Screen actions and internal steps are
 * sent as LoginEvent values into uiEventFlow. One collector started in init turns each event into
 * a flow of LoginUIState values and writes each value into _uiState, which the UI observes through
 * uiState. Sync callbacks come in through SyncProgressListenerInterface and update _uiState
 * directly. Sync results can also trigger an app upgrade, a backup and a clearing of workflow and
 * config data.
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
import com.welvavex.kmp.compose.ui.commands.DownloadMapDataCommandInterface
import com.welvavex.kmp.compose.ui.commands.FetchWorkflowTypesToStartCommandInterface
import com.welvavex.kmp.compose.ui.commands.LoginCommandInterface
import com.welvavex.kmp.compose.ui.commands.OpenEBuilderWebsiteCommandInterface
import com.welvavex.kmp.compose.ui.commands.SyncCompleteCommandInterface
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
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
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
 * View model that serialises login events into UI state and listens for sync progress; Koin
 * supplies the database helpers that are not passed to the constructor.
 */
@OptIn(FlowPreview::class)
class LoginViewModel(
    private val oneMobileLoginManager: OneMobileLoginManager,
    private val settingsManager: SettingsManagerInterface,
    private val loginCommand: LoginCommandInterface,
    private val cancelSyncCommand: CancelSyncCommandInterface,
    private val agreementsCommand: AcceptAgreementsCommandInterface,
    private val validateMFACommand: ValidateMFACommandInterface,
    private val openEBuilderWebsiteCommand: OpenEBuilderWebsiteCommandInterface,
    private val downloadFilesAndFoldersCommand: FetchWorkflowTypesToStartCommandInterface,
    private val appChooserRepository: AppChooserRepositoryInterface,
    private val globalDataRepository: GlobalDataRepositoryInterface,
    private val credentials: CredentialsServiceInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val syncCompletedCommand: SyncCompleteCommandInterface,
    private val downloadMapDataCommand: DownloadMapDataCommandInterface,
    private val analytics: AnalyticsInterface
) : ViewModel(), SyncProgressListenerInterface, KoinComponent {
    /**
     * Resolved lazily from Koin on first use; only the sync-failure and upgrade paths touch it.
     */
    private val driverFactory: DriverFactory by inject()
    private val databaseFactory: DatabaseFactory by inject()
    /**
     * Created here rather than injected; it supplies organisation lookup, organisation history and
     * stored SSO configs.
     */
    private val orgManager = OrganisationManager()

    /**
     * Has no replay and no buffer, so an emit suspends until the init collector takes the value;
     * every emit in this class happens from a freshly launched coroutine so the caller never waits
     * on that collector.
     */
    val uiEventFlow = MutableSharedFlow<LoginEvent>()
    /**
     * The single source of truth for the screen; several coroutines write it, and copy-based
     * updates keep each write atomic.
     */
    private val _uiState = MutableStateFlow(LoginUIState())
    val uiState: StateFlow<LoginUIState> = _uiState.asStateFlow()

    var isActiveScreen: Boolean = true

    init {
        viewModelScope.launch {
            // flatMapConcat handles one event at a time: the next event waits until the flow built
            // for the previous one completes, and each emitted state replaces the whole current
            // state.
            uiEventFlow
                .flatMapConcat { event ->
                    when (event) {
                        is LoginEvent.ShowPrompt -> flowOf(showPrompt(event))
                        // retrieveOrganization is suspend, so its decision logic runs here, inside
                        // the pipeline, before the returned flow is collected.
                        LoginEvent.SubmitOrg -> retrieveOrganization()
                        is LoginEvent.SubmitUserSSO -> ssoLogin(event.ssoID)
                        // The command receives a snapshot of the current state and can push
                        // follow-up events back through onLoginEvent.
                        LoginEvent.SubmitUser -> loginCommand.execute(_uiState.value) { e -> onLoginEvent(e) }
                        else -> flowOf(_uiState.value)
                    }
                }
                .collect { state -> _uiState.value = state }
        }
        // Mirrors global OAuth progress text into the state for as long as the view model scope
        // lives.
        viewModelScope.launch {
            OAuthProgress.progressFlow.collect { progressMessage ->
                _uiState.update { it.copy(progressMessage = progressMessage) }
            }
        }
        viewModelScope.launch {
            updateOrgNameHistory()
        }
        // Logs out before looking up the last user, so any auto-login below starts from a
        // logged-out session.
        viewModelScope.launch {
            oneMobileLoginManager.logout(false, true)
            // An automation switch can turn auto-login off; the organisation is then not
            // resubmitted.
            if (GlobalState.AUTOMATION_DISABLE_AUTO_LOGIN) {
                info("Auto-Login disabled by extra AUTOMATION_DISABLE_AUTO_LOGIN")
                return@launch
            }
            // Resubmit the organisation of the last logged in user
            oneMobileLoginManager.getLastLoggedInUser()?.let { lastLoggedInUser ->
                val orgName = lastLoggedInUser.organisation_name
                // Setting orgName to the last user's organisation makes retrieveOrganization see a
                // match and take the local path whenever an organisation is stored.
                _uiState.update { currentState ->
                    currentState.copy(
                        orgName = orgName,
                        loginViewContentState = LoginViewContentState.SignInView
                    )
                }
                onLoginEvent(LoginEvent.SubmitOrg)
            }
        }
        viewModelScope.launch {
            // Reloads the organisation history each time the settings report that the cache was
            // cleared.
            settingsManager.getCacheCleared().collect { cacheCleared ->
                if (cacheCleared) updateOrgNameHistory()
            }
        }
        viewModelScope.launch {
            // No identity provider is selected when the screen starts; initializeSsoConfig sets
            // one again.
            UnityApiConfiguration.selectedIdpId = null
        }
    }

    /**
     * Called after sync cancellation or a non-optional sync error.
     */
    private suspend fun checkAndClearConfigOnFailure() {
        val org = oneMobileLoginManager.getOrganisation()
        // Only non-eBuilder organisations get their config data cleared
        if (org?.isEbuilderBackend() == false) {
            oneMobileLoginManager.clearConfigData()
        }
    }

    private fun onDialogConfirmed() {
        viewModelScope.launch {
            performWorkSync()
        }
    }

    /**
     * Requires a signed-in user id; requireNotNull throws IllegalArgumentException inside the
     * launched coroutine when none is stored.
     */
    private suspend fun performWorkSync() {
        val setToSync = SyncTaskSet.WORK
        val userId = requireNotNull(credentials.getUserId())
        oneMobileLoginManager.performWorkSync(userId, setToSync)
    }

    /**
     * Runs the login command again and discards the states it emits; only its event callbacks
     * reach the UI.
     */
    private fun onDialogDismissed() {
        viewModelScope.launch {
            loginCommand.execute(_uiState.value) { event -> onLoginEvent(event) }
                .collect()
        }
    }

    private fun onNavigate(screen: String) {
        info("LoginViewModel.onNavigate: $screen")
        // The navigateTo change is applied in its own coroutine, so it may land after the
        // synchronous update below; both are atomic copies, so neither overwrites the other's
        // fields.
        viewModelScope.launch {
            _uiState.update { it.copy(navigateTo = screen) }
        }
        // Resets the password field to the developer password, or to an empty string when none is
        // set.
        val password = _uiState.value.devPassword.ifEmpty { "" }
        _uiState.update {
            it.copy(
                password = password,
                showSnackbar = false,
                progressIsVisible = false,
                showAgreements = false
            )
        }
    }

    /**
     * Builds a new state from the current one but does not store it; the caller emits or returns
     * it.
     */
    private fun showPrompt(event: LoginEvent.ShowPrompt): LoginUIState {
        // A shown prompt also hides the progress indicator and resets the percentage, and its
        // snackbar type follows isError.
        return if (event.show) {
            _uiState.value.copy(
                syncProgressPercentComplete = 0f,
                snackBarMessage = event.message,
                showSnackbar = true,
                progressIsVisible = false,
                type = if (event.isError) SnackbarType.ERROR else SnackbarType.SUCCESS
            )
        } else {
            _uiState.value.copy(
                showSnackbar = false,
                snackBarMessage = text(SharedRes.strings.empty_string)
            )
        }
    }

    /**
     * Like showPrompt, this returns a state copy for the caller to emit.
     */
    private fun showProgress(
        showProgress: Boolean,
        progressMessage: String = text(SharedRes.strings.empty_string)
    ): LoginUIState {
        return _uiState.value.copy(
            progressMessage = progressMessage,
            progressIsVisible = showProgress
        )
    }

    /**
     * Clears any prompt and progress first, so an earlier snackbar does not stay visible during
     * SSO.
     */
    private fun ssoLogin(idpId: Long) = flow {
        emit(showPrompt(LoginEvent.ShowPrompt(false, text(SharedRes.strings.empty_string), false)))
        emit(showProgress(false))

        // Stops without a message when no SSO config matches the organisation and idpId.
        if(!initializeSsoConfig(idpId)) {
            return@flow
        }

        // Reads the current connectivity value once; there is no waiting for the network to come
        // back.
        if (connectivityUtil.isConnected().value) {
            performOAuthLogin()
        } else {
            emit(
                showPrompt(
                    LoginEvent.ShowPrompt(
                        true,
                        text(SharedRes.strings.no_network_connection),
                        true
                    )
                )
            )
        }
    }

    /**
     * Runs the platform OAuth flow and maps its progress callback onto the progress indicator.
     */
    private suspend fun performOAuthLogin(){
        val oAuthFlowInterface = OAuthFlowFactory.getOAuthFlowInterface()

        // Only two callback messages change state: AUTHENTICATION_STARTED with showProgress true
        // shows the browser message, and AUTHENTICATION_FINISHED with showProgress false hides it;
        // other combinations are ignored.
        val result = oAuthFlowInterface.authenticate { progressMessage, showProgress ->
            if (!showProgress) {
                if (progressMessage == AUTHENTICATION_FINISHED) {
                    _uiState.update {
                        it.copy(progressMessage = "", progressIsVisible = false)
                    }
                }
            } else if (progressMessage == AUTHENTICATION_STARTED) {
                _uiState.update {
                    it.copy(
                        progressMessage = text(SharedRes.strings.browser_authentication_in_progress),
                        progressIsVisible = true
                    )
                }
            }
        }
        if (result.status == AuthenticationStatus.SUCCESS) {
            // A missing or null username entry becomes an empty string, and success is then
            // ignored.
            val userName = result.data?.get("username") as String? ?: ""
            if (userName.isNotEmpty()) {
                // Clears the typed user so the login command relies on the OAuth user name.
                _uiState.update {
                    it.copy(
                        user = "",
                        oAuthUserName = userName
                    )
                }
                // Launched rather than emitted directly: this may run inside the flow the event
                // collector is still processing, and a direct emit would wait for that collector.
                viewModelScope.launch {
                    uiEventFlow.emit(LoginEvent.SubmitUser)
                }
            }
        }else if (result.status == AuthenticationStatus.CANCELLED) {
            _uiState.update {
                it.copy(
                    user = "",
                    oAuthUserName = ""
                )
            }
            // A cancelled login deselects the provider so the next attempt has to initialise SSO
            // again.
            UnityApiConfiguration.selectedIdpId = null
            onLoginEvent(
                LoginEvent.ShowPrompt(
                    true,
                    text(SharedRes.strings.login_user_cancelled_authentication),
                    true
                )
            )
        }
        // Runs for every outcome, including failures that show no prompt, so the progress
        // indicator is always dismissed.
        _uiState.update {
            it.copy(progressMessage = "", progressIsVisible = false)
        }

    }

    /**
     * Loads the SSO settings for the current organisation name and idpId into the global OAuth
     * configs; returns false and changes nothing there when no config is found.
     */
    private suspend fun initializeSsoConfig(idpId: Long): Boolean{

        // The base URL is filled from the stored organisation only when it is still empty; an
        // existing value is kept.
        if (UnityApiConfiguration.cityworksBaseURL.isEmpty()) {
            oneMobileLoginManager.getOrganisation()?.let {
                UnityApiConfiguration.cityworksBaseURL = it.url
            }
        }
        val ssoConfig =
            oneMobileLoginManager.getOrganisationSSOConfig(
                uiState.value.orgName,
                idpId
            )
        info("initializeSsoConfig IDP_ID - ${ssoConfig?.idp_id}")

        // Every OAuth field comes from the same config row, so client id, URLs, scope and
        // configuration id stay consistent with each other.
        ssoConfig?.let {
            loginAuthConfig.apply {
                this.clientId = it.client_id.toString()
                this.baseUrl = it.base_url.toString()
                this.tokenUrl = it.oauth2TokenUrl
                this.authorizeUrl = it.oauth2AuthorizeUrl
                this.scope = it.scope
                this.clientConfigurationId = it.idp_id
            }
            UnityApiConfiguration.selectedIdpId = idpId

            // The map auth base URL changes only when the config has an integration URL; otherwise
            // it keeps its earlier value.
            it.integrationBaseUrl?.let { url ->
                mapAuthConfig.baseUrl = url
            }
            return true
        }
        return false
    }

    /**
     * Public entry point for the UI; the launch keeps callers, including code inside the event
     * pipeline, from suspending.
     */
    fun onLoginEvent(loginEvent: LoginEvent) {
        viewModelScope.launch {
            uiEventFlow.emit(loginEvent)
        }
    }

    /**
     * Decides between a locally stored organisation and a remote lookup, and returns a cold flow
     * that the event pipeline collects.
     */
    private suspend fun retrieveOrganization(): Flow<LoginUIState> {
        // This prompt-clearing event is queued behind the event currently being handled, because
        // the pipeline is sequential.
        onLoginEvent(LoginEvent.ShowPrompt(false, text(SharedRes.strings.empty_string), false))

        val lastLoginUser = orgManager.getLastLoggedInUser()
        info(
            "Last logged in user details: ${lastLoginUser == null} ${lastLoginUser?.organisation_name} ${lastLoginUser?.user_name} " +
                    "current state org name: ${_uiState.value.orgName}"
        )

        // Remote when the entered name differs from the last user's organisation (including when
        // there is no last user); local only when the names match and an organisation is stored.
        // Example: last user org "A", entered "A", stored org present → local; entered "B" →
        // remote.
        val loginState = if (lastLoginUser?.organisation_name != _uiState.value.orgName) {
            // Attempt to retrieve organization using users entered organisation name
            retrieveRemoteOrganisation()
        } else if (oneMobileLoginManager.getOrganisation() != null) {
            // Restore default setting from last user / org combination
            retrieveLocalOrganisation(lastLoginUser)
        } else {
            // Attempt to retrieve organization using users entered organisation name
            retrieveRemoteOrganisation()
        }

        // Runs before the returned flow is collected, so the preference records the name as
        // entered, not the description that a remote lookup may put in orgName later.
        orgManager.updateOrgPreference(_uiState.value.orgName)

        viewModelScope.launch {
            // Launched now, so it reads whatever organisation is stored before the returned flow
            // has run.
            initAnalytics()
        }
        return loginState
    }

    /**
     * True only on the sign-in view when there are no SSO options (null or empty list).
     */
    private fun shouldPromptRetrievePassword() =
        this@LoginViewModel.uiState.value.loginViewContentState == LoginViewContentState.SignInView &&
                this@LoginViewModel.uiState.value.ssoModelData.isNullOrEmpty()

    /**
     * Applies only to eBuilder organisations; the credential callback can fire later and then
     * submits the user itself.
     */
    private suspend fun retrieveSavedPasswords(): Flow<LoginUIState> {
        val organisation = orgManager.getOrganization()

        if (organisation?.isEbuilderBackend() == true) {
            if (!shouldPromptRetrievePassword()) {
                return flowOf(_uiState.value)
            }
            // The flag is cleared first, so it becomes true only once stored credentials are
            // actually delivered.
            _uiState.update { it.copy(shouldCallUserSubmit = false) }
            oneMobileLoginManager.retrieveCredentials { username, password ->
                _uiState.update {
                    it.copy(user = username, password = password, shouldCallUserSubmit = true)
                }
                onLoginEvent(LoginEvent.SubmitUser)
            }
        }
        // The snapshot is taken when this returns, before any later credential callback.
        return flowOf(_uiState.value)
    }

    /**
     * Rebuilds the sign-in screen for the last logged-in user from stored data, then may start an
     * automatic login.
     */
    private fun retrieveLocalOrganisation(
        lastLoggedInUser: Device_Users
    ): Flow<LoginUIState> = flow {
        val ssoConfigData = arrayListOf<SSOModelData>()
        // Missing ids become 0 and missing provider names become empty strings.
        orgManager.getSsoConfigs(_uiState.value.orgName).forEach { ssoConfig ->
            ssoConfigData.add(SSOModelData(ssoConfig.idp_id ?: 0, ssoConfig.provider_name ?: ""))
        }
        // SSO users get empty username and password fields; only users without a provider name get
        // their stored user name back.
        val user = if (lastLoggedInUser.sso_provider_name.isNullOrBlank()) lastLoggedInUser.user_name else ""
        val password = if (lastLoggedInUser.sso_provider_name.isNullOrBlank()) _uiState.value.devPassword.ifEmpty { "" } else ""

        // CityWorks handling needs exactly one SSO config. Example: two configs → isCityWorks
        // false → sign-in view; one config on a CityWorks backend → organisation view.
        val singleSsoConfiguration = ssoConfigData.size == 1
        val isCityWorks = singleSsoConfiguration && oneMobileLoginManager.getOrganisation()?.isCityworksBackend() == true

        // Update UI state
        _uiState.update {
            info("Updating state to ${it.orgName} $user")
            it.copy(
                ssoModelData = ssoConfigData, user = user, password = password,
                progressMessage = text(SharedRes.strings.empty_string),
                syncProgressPercentComplete = 0f,
                loginViewContentState = if (isCityWorks) LoginViewContentState.OrganizationView else LoginViewContentState.SignInView,
                progressIsVisible = false
            )
        }
        // Emits before any auto-login, so the UI shows the restored fields first.
        emit(_uiState.value)

        val oAuthLogintUserName = credentials.getOAuthUserName().orEmpty()
        var autoLoginStarted = false

        /*
         * Auto-login with the stored OAuth user name when it matches the last logged in user,
         * otherwise fall back to the normal login.
         */

        if(!GlobalState.AUTOMATION_DISABLE_AUTO_LOGIN) {
            info("Login oAuthUserName - #${oAuthLogintUserName}#  lastLoggedInUser - #${lastLoggedInUser.user_name}#")

            // Developer auto-login runs only when it is enabled and a developer password is set;
            // it takes priority over OAuth auto-login.
            if (_uiState.value.autoLogin && _uiState.value.devPassword.isNotEmpty()) {
                info("Performing Auto-Login (Dev Settings option enabled)..")
                autoLoginStarted = true

                viewModelScope.launch {
                    uiEventFlow.emit(LoginEvent.SubmitUser)
                }
            } else if (oAuthLogintUserName.isNotEmpty() && lastLoggedInUser.user_name == oAuthLogintUserName) {
                autoLoginStarted = true
                //update the UI state with the OAuth User Name
                _uiState.update {
                    info("Updating state to ${it.orgName} $user")
                    it.copy(
                        ssoModelData = ssoConfigData, user = user,
                        password = password,
                        oAuthUserName = oAuthLogintUserName,
                        progressMessage = text(SharedRes.strings.empty_string),
                        syncProgressPercentComplete = 0f,
                        loginViewContentState = if (isCityWorks) LoginViewContentState.OrganizationView else LoginViewContentState.SignInView,
                        progressIsVisible = false
                    )
                }
                emit(_uiState.value)
                // Invoke SSO Initalize Config Api based on the Last logged In sso provider name
                _uiState.value.ssoModelData?.firstOrNull { lastLoggedInUser.sso_provider_name == it.ssoProviderName }
                    ?.let {
                        initializeSsoConfig(it.idpID)
                    }

                // Only logged; this is the first listed provider, which need not be the one
                // selected above.
                val ssoProviderName = _uiState.value.ssoModelData?.firstOrNull()?.ssoProviderName
                info("Performing SSO Auto-Login ssoProviderName - $ssoProviderName")
                // call SSO Login
                if (oneMobileLoginManager.isValidLoginAttempt()) {
                    viewModelScope.launch {
                        performOAuthLogin()
                    }
                }
            }
        } else {
            info("Auto-Login disabled by extra AUTOMATION_DISABLE_AUTO_LOGIN")
        }
        // first() cannot fail here because isCityWorks implies exactly one config. Example:
        // developer auto-login started and no stored OAuth name → the condition is still true, and
        // SSO is submitted as well.
        if (isCityWorks && (oAuthLogintUserName.isEmpty() || !autoLoginStarted)) {
            onLoginEvent(LoginEvent.SubmitUserSSO(ssoID = ssoConfigData.first().idpID))
        }
    }

    /**
     * Looks up the organisation by the entered name; on success it fills the SSO options and may
     * start CityWorks SSO, and on failure it reports an error unless the search was cancelled.
     */
    private fun retrieveRemoteOrganisation(): Flow<LoginUIState> = flow {
        // The progress state is emitted before the lookup, so the indicator shows while it runs.
        emit(showProgress(true, text(SharedRes.strings.fetching_organisation)))

        val (org, taskResult) = orgManager.retrieveOrganisation(_uiState.value.orgName)
        if (org != null) {
            // The history is reloaded after a successful lookup so the new organisation can show
            // up in it.
            updateOrgNameHistory()
            val ssoConfigData = arrayListOf<SSOModelData>()
            // Providers come from the fetched organisation; stored configs are used only when its
            // list is null, not when it is empty.
            org.ssoConfig?.forEach { dto ->
                ssoConfigData.add(SSOModelData(dto.idpId, dto.providerName ?: ""))
            } ?: orgManager.getSsoConfigs(_uiState.value.orgName).forEach { ssoConfig ->
                ssoConfigData.add(
                    SSOModelData(
                        ssoConfig.idp_id ?: 0,
                        ssoConfig.provider_name ?: ""
                    )
                )
            }
            val password = _uiState.value.devPassword
            val singleSsoConfiguration = ssoConfigData.size == 1
            // Checks the stored organisation, not the fetched one, for the CityWorks backend.
            val isCityWorks =
                singleSsoConfiguration && oneMobileLoginManager.getOrganisation()?.isCityworksBackend() == true
            // Update UI state

            val state =_uiState.value.copy(
                progressMessage = text(SharedRes.strings.empty_string),
                ssoModelData = ssoConfigData,
                orgName = if (!org.description.isNullOrEmpty()) org.description!!
                    else if (!org.name.isNullOrEmpty()) org.name!!
                    else _uiState.value.orgName,
                user = "",
                password = password,
                syncProgressPercentComplete = 0f,
                loginViewContentState = if (isCityWorks) LoginViewContentState.OrganizationView else LoginViewContentState.SignInView,
                progressIsVisible = false,
            )
            emit(state)

            if (isCityWorks) {
                // first() is safe because isCityWorks requires exactly one config.
                onLoginEvent(LoginEvent.SubmitUserSSO(ssoID = ssoConfigData.first().idpID))
            }
        } else {
            // If Organisation Cancel Button Tapped and stop any search
            if (taskResult == SimpleTaskResult.CANCELLED) {
                // A cancelled search only hides the progress and shows no message.
                emit(showProgress(false))
            } else {
                // A blank server message falls back to the generic invalid-organisation text.
                val message = if (!taskResult.message.isNullOrBlank()) {
                    taskResult.message!!
                } else {
                    text(SharedRes.strings.login_org_validation_invalid_error)
                }
                onLoginEvent(LoginEvent.ShowPrompt(true, message, true))
            }
        }
    }

    private fun updateOrgNameHistory() {
        _uiState.update { it.copy(organizationNameHistory = orgManager.getOrganizationsHistory()) }
    }

    /**
     * Emits nothing; collecting it writes the shortened history straight into the state.
     */
    private fun removeOrgNameFromHistory(orgName: String): Flow<LoginUIState> = flow {
        _uiState.update { it.copy(organizationNameHistory = orgManager.removeOrganizationFromHistory(orgName)) }
    }

    /**
     * Logout runs in its own coroutine, so the returned state can be emitted before it finishes.
     */
    private fun resetUser() = flow {
        viewModelScope.launch {
            oneMobileLoginManager.logout(false, true)
        }
        _uiState.value.copy(
            syncProgressPercentComplete = 0f,
            loginViewContentState = LoginViewContentState.SignInView,
            progressIsVisible = false,
            showAgreements = false,
            operationSuccess = false
        ).run {
            emit(this)
        }
    }

    /**
     * Same as resetUser, plus an error snackbar and a reset of the agreement index to 0.
     */
    private fun rejectAgreement() = flow {
        viewModelScope.launch {
            oneMobileLoginManager.logout(false, true)
        }
        _uiState.value.copy(
            syncProgressPercentComplete = 0f,
            snackBarMessage = text(SharedRes.strings.login_error_rejecting_agreement),
            showSnackbar = true,
            loginViewContentState = LoginViewContentState.SignInView,
            progressIsVisible = false,
            type = SnackbarType.ERROR,
            showAgreements = false,
            agreementIndex = 0,
            operationSuccess = false
        ).run { emit(this) }
    }

    /**
     * Handle sync progress updates
     *
     * @param syncProgressViewState current progress
     * @param syncSnackbarState snackbar to show, if any
     * @param syncStatus finished/cancelled/failed state
     */
    override fun updateSyncProgressView(
        syncProgressViewState: SyncProgressState?,
        syncSnackbarState: SyncSnackbarState?,
        syncStatus: SyncStatus?
    ) {
        // Progress fields are replaced only when a progress state is passed; null leaves them
        // unchanged.
        syncProgressViewState?.let { state ->
            _uiState.update { currentState ->
                currentState.copy(
                    progressIsVisible = state.showProgressDialog,
                    progressMessage = state.message,
                    syncProgressPercentComplete = state.percentComplete
                )
            }
        }

        // Each status is handled on its own, so a FAILED status with an error snackbar can run
        // both the failure backup and the config clearing below.
        syncStatus?.let { status ->
            when (status) {
                SyncStatus.COMPLETE -> {
                    onSyncComplete()
                }

                SyncStatus.CANCELLED -> {
                    info("Sync has been cancelled.")
                    // A cancelled sync clears config data for organisations that are not eBuilder.
                    viewModelScope.launch {
                        checkAndClearConfigOnFailure()
                    }
                }

                SyncStatus.FAILED -> {
                    info("Sync failed")
                    onSyncFailure()
                }

                else -> {
                    // no-op
                }
            }
        }
        // The snackbar goes through the event pipeline, so showPrompt applies it in order with
        // other events.
        syncSnackbarState?.let { snackbarState ->
            onLoginEvent(
               LoginEvent.ShowPrompt(
                    show = snackbarState.showSnackBar,
                    message = snackbarState.snackBarMessage,
                    isError = snackbarState.isError()
                )
            )
            // Errors marked optional show the snackbar but keep the config data.
            if (snackbarState.isError() && !snackbarState.isOptionalFailure()) {
                errorLog("Sync failed")
                viewModelScope.launch {
                    checkAndClearConfigOnFailure()
                }
            }
        }
    }

    /**
     * Backs up and clears local data only when the last config sync asks for an upgrade; without a
     * user id, a sync record or an upgrade flag it returns early.
     */
    private fun onSyncFailure() {
        viewModelScope.launch {
            val lastConfigSync = credentials.getUserId()?.let { userId ->
                oneMobileLoginManager.getLastConfigSync(userId)
            }
            lastConfigSync?.let {
                if (it.upgradeRequired.isEmpty()) return@launch
            } ?: return@launch


            // first throws NoSuchElementException when no device user has last_logged_in equal to
            // 1.
            val cityUserApp = globalDataRepository.queryDeviceUsers().first { it.last_logged_in == 1L }

            // The folder to back up is named by the cleaned organisation and user names joined
            // with an underscore.
            val dirName =
                cityUserApp.organisation_name.getCleanedString() + '_' + cityUserApp.user_name.getCleanedString()

            // The archive is written into the database root and named after the cleaned user name
            // plus the current epoch milliseconds. Example: user "jdoe" at 12345 ms →
            // jdoe_backup_12345.zip.
            getBackupFiles(
                driverFactory.getDatabaseRootDirectory(),
                listOf(dirName),
                true
            ).let { files ->
                UploadUtilsJvm.zip(
                    files,
                    cityUserApp.user_name.getCleanedString() + "_backup_" + Clock.System.now()
                        .toEpochMilliseconds() + ".zip",
                    driverFactory.getDatabaseRootDirectory()
                )
            }

            // Clearing happens only after the zip call, so the backup is taken from data that has
            // not been cleared yet.
            clearWorkflowsAndConfigData(
                databaseFactory,
                globalDataRepository,
                driverFactory.getDatabaseRootDirectory(),
                false
            )
        }
    }

    /**
     * A pending upgrade replaces the normal completion step; otherwise every state from the
     * completion command is written into the UI state.
     */
    private fun onSyncComplete() {
        viewModelScope.launch {
            val lastConfigSync = credentials.getUserId()?.let { userId ->
                oneMobileLoginManager.getLastConfigSync(userId)
            }
            lastConfigSync?.let {
                if (it.upgradeRequired.isNotEmpty()) {
                    upgradeApp()
                    return@launch
                }
            }

            syncCompletedCommand.execute(uiState.value) { event -> onLoginEvent(event) }
                .collect { state -> _uiState.value = state }
        }
    }

    /**
     * Clears local data, logs in again, and only then resets the upgrade marker to an empty string
     * for the current user.
     */
    private fun upgradeApp() {
        viewModelScope.launch {
            clearWorkflowsAndConfigData(
                databaseFactory,
                globalDataRepository,
                driverFactory.getDatabaseRootDirectory(),
                false
            )
            // The login states are discarded; collect only waits for the command to finish before
            // the marker is reset.
            loginCommand.execute(_uiState.value) { event -> onLoginEvent(event) }.collect()
            credentials.getUserId()?.let {
                oneMobileLoginManager.updateUpgradeByUserId("", it)
            }
        }
    }

    /**
     * Returns early when no organisation is stored or when analytics is switched off for it; a
     * null result from isAnalyticsEnabled still lets it continue.
     */
    private suspend fun initAnalytics() {
        val org = oneMobileLoginManager.getOrganisation()
        if (org == null || org.isAnalyticsEnabled() == false) return
        val configs = globalDataRepository.getAnalyticConfig()
        configs?.let {
            try {
                // A missing organisation id becomes an empty AccountId.
                val userId = org.organisationId ?: ""
                val initConfig = mutableMapOf<String, String>(
                    "AccountId" to userId,
                    "AccountName" to org.description
                )
                // Entries from the stored analytics config are added last, so they replace
                // AccountId or AccountName when the same key is present.
                initConfig.putAll(configs)
                analytics.initializeAnalytics(initConfig)
            } catch (ex: Exception) {
                // Failures are logged and swallowed, so login continues without analytics.
                errorLog("Analytics Initialization failed", ex)
            }
        }
    }

    /**
     * Clear sync progress-related state
     *
     * @param syncProgressState current progress
     */
    override fun clearSyncProgressStates(
        syncProgressState: SyncProgressState
    ) {
        // Copies the given progress state as-is; unlike updateSyncProgressView it triggers no
        // status or snackbar handling.
        _uiState.update { currentState ->
            currentState.copy(
                progressIsVisible = syncProgressState.showProgressDialog,
                progressMessage = syncProgressState.message,
                syncProgressPercentComplete = syncProgressState.percentComplete
            )
        }
    }
}
