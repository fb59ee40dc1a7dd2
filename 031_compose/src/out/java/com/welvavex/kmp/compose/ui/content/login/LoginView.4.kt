/*
 * Renders the organization-name step of the login screen. It shows a logo, a text field, a card
 * listing up to three earlier names, a Next button and a tall bottom spacer. The field's text is
 * kept in local remembered state, seeded from uiStateValue.orgName and reset whenever that name
 * changes. Edits, focus changes, submissions and history picks all become LoginEvent calls through
 * onLoginEvent, launched on the given scope. Both IME Done and Next send OrgNameySet followed by
 * CreateOauthUrl, or send an error snackbar when the text is empty.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.modus.ModusDivider
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.modus.ModusTextColor
import com.welvavex.kmp.compose.modus.ModusTextType
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun OrganizationView(
    scope: CoroutineScope,
    scrollState: ScrollState,
    onLoginEvent: (LoginEvent) -> Unit,
    uiStateValue: LoginUIState
) {
    val organizationEditText = text(SharedRes.strings.organization)
    val orgValidationError = SharedRes.strings.login_org_validation_empty_error

    // The remember has no key, so uiStateValue.orgName is read only on the first composition.
    // Later changes reach the field only through the LaunchedEffect below.
    val organisationText = remember { mutableStateOf(value = uiStateValue.orgName) }
    val orgNameHistory = uiStateValue.orgNameHistory
    // At first the history card is shown only if the starting text is non-empty. After that, focus
    // changes, typing and picking a history entry decide whether it is visible.
    val isOrgNameHistoryShown =
        remember { mutableStateOf(value = organisationText.value.isNotEmpty()) }
    // Track ORG in case we move from another screen back to this
    // and last name is different
    LaunchedEffect(uiStateValue.orgName) {
        organisationText.value = uiStateValue.orgName
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(18.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.padding(top = 100.dp)
    ) {
        OneMobileLogoView()
        // keyboard manager
        val keyboardController = LocalSoftwareKeyboardController.current
        // focus manager
        val focusManager = LocalFocusManager.current
        // Each callback is kept in remembered state, so the same lambda instance is passed to
        // LoginTextField on every recomposition. The history rows also call this one directly.
        val onValueChanged = remember {
            mutableStateOf<((value: String) -> Unit)>({ orgNameNew ->
                scope.launch {
                    organisationText.value = orgNameNew
                    // A reset is sent only when a stored org name exists and the new text is
                    // empty. For example, stored "acme" and new text "" sends
                    // ResetPasswordLoginState, but stored "" sends nothing.
                    if (uiStateValue.orgName.isNotEmpty() && orgNameNew.isNullOrEmpty()) {
                        onLoginEvent(LoginEvent.ResetPasswordLoginState)
                    }
                }
            })
        }
        val onFocusChanged = remember {
            // The history shows only when the field is focused, a stored org name exists and the
            // history list is non-empty. Losing focus always hides it.
            mutableStateOf<((value: Boolean) -> Unit)>({ isFocused ->

                isOrgNameHistoryShown.value = isFocused && uiStateValue.orgName.isNotEmpty() && !uiStateValue.orgNameHistory.isNullOrEmpty()
                if (isFocused) { // bring the field into view
                    scope.launch {
                        // Scrolling to maxValue brings the field into view, helped by the large
                        // bottom spacer added at the end of the column.
                        scrollState.animateScrollTo(scrollState.maxValue)
                    }
                }
            })
        }
        val onImeActionDone = remember {
            mutableStateOf<(() -> Unit)>({
                scope.launch {
                    // This is the same submit logic as the Next button, except that focus and the
                    // keyboard are left alone.
                    if (organisationText.value.isNotEmpty()) {
                        // OrgNameySet is sent before CreateOauthUrl. The org text goes into
                        // OAuthState's email field, and the current scroll offset is passed along
                        // with it.
                        onLoginEvent(LoginEvent.OrgNameySet(organisationText.value))
                        onLoginEvent(
                            LoginEvent.CreateOauthUrl(
                                scrollState.value,
                                OAuthState(email = organisationText.value),
                            )
                        )
                    } else { // show snackbar error
                        onLoginEvent(LoginEvent.SnackbarMessage(orgValidationError, SnackbarType.ERROR)
                        )
                    }
                }
            })
        }
        // Unlike onValueChanged, this shows the history whenever the text is non-empty. It also
        // resets the password login state on any empty text, whether or not an org name was
        // stored.
        val onValueChanging = remember {
            mutableStateOf<((value: String) -> Unit)>({ orgNameNew ->
                scope.launch {
                    organisationText.value = orgNameNew
                    // show history when editing
                    isOrgNameHistoryShown.value = orgNameNew.isNotEmpty()
                    if (orgNameNew.isEmpty()) {
                        onLoginEvent(LoginEvent.ResetPasswordLoginState)
                    }
                }
            })
        }

        Column(
          modifier = Modifier,
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start,
        ) {
          // The field is drawn as an error while a snackbar prompt of type ERROR is showing.
          LoginTextField(
            text = organisationText.value,
            placeholder = organizationEditText,
            onValueChanged = onValueChanged.value,
            onFocusChanged = onFocusChanged.value,
            onImeActionDone = onImeActionDone.value,
            onValueChanging = onValueChanging.value,
            isError = uiStateValue.snackbarState.showPrompt && (uiStateValue.snackbarState.type == SnackbarType.ERROR),
            testTag = LocalLoginViewTestTag.current.orgField,
          )

          if(isOrgNameHistoryShown.value) {
            // Both checks are needed. The history flag can be true while the list itself is null
            // or empty.
            if(!orgNameHistory.isNullOrEmpty()) {
              ModusCard(
                testTag = "OrgNameHistory",
                onClick = remember {{}},
                content = {
                  Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.spacedBy(space = 8.dp),
                  ) {
                      // The indices run from 0 to k-1, where k is min(3, history size). So a
                      // history of 1 or 2 names gives that many rows.
                      for (index in orgNameHistory.takeLast(3).indices) { // we show last 3
                        Row(
                          modifier = Modifier,
                          verticalAlignment = Alignment.CenterVertically,
                          horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                          // This reverses the order so the newest entry comes first. With 5 names,
                          // index 0 maps to item 4, index 1 to item 3 and index 2 to item 2.
                          val orgNameHistoryItem = orgNameHistory[orgNameHistory.size - index - 1]
                          // TODO : place a delete icon for each row and enable
                          // delete of just that ORG from history
                          ModusText(
                            content = {
                              ModusText(
                                content = { orgNameHistoryItem },
                                modifier = null,
                                modusTextColor = ModusTextColor.DefaultDark,
                                modusTextType = ModusTextType.BodyRegular,
                              )                          },
                            modifier = Modifier.clickable {
                              // set ORG text and hide the history
                              onLoginEvent(LoginEvent.OrgNameySet(orgNameHistoryItem))
                              // Picking an entry sends OrgNameySet, then OrgNameyValidated, then
                              // runs onValueChanged with the picked name. Because the name is
                              // non-empty, onValueChanged sends no reset.
                              onLoginEvent(LoginEvent.OrgNameyValidated(orgNameHistoryItem))
                              onValueChanged.value(orgNameHistoryItem)
                              // The text is set here directly as well as inside onValueChanged's
                              // coroutine, so the field updates at once.
                              organisationText.value = orgNameHistoryItem
                              isOrgNameHistoryShown.value = false
                            }.padding(vertical = 4.dp).fillMaxWidth(),
                            modusTextColor = ModusTextColor.DefaultDark,
                            modusTextType = ModusTextType.ActionBold,
                          )
                        }
                        // A divider goes between rows only, never after the last one. Three rows
                        // get two dividers.
                        if (index < orgNameHistory.takeLast(3).size - 1)
                          ModusDivider(modifier = null)
                      }
                    }
                },
              )
            }
          }

          }
          LoginViewTextButton(
            buttonText = text(SharedRes.strings.next),
            testTag = LocalLoginViewTestTag.current.nextButton,
            onClick = remember(focusManager, keyboardController, scope, onLoginEvent, orgValidationError, scrollState) {{
                // Passing true forces the focus to clear.
                focusManager.clearFocus(true) // better to clear focus
                keyboardController?.hide() // hide the keyboard
                scope.launch {
                  // This reads organisationText at click time, inside the coroutine, so it submits
                  // the latest typed text.
                  if (organisationText.value.isNotEmpty()) {
                    onLoginEvent(LoginEvent.OrgNameySet(organisationText.value))
                    onLoginEvent(
                      LoginEvent.CreateOauthUrl(
                        scrollState.value,
                        OAuthState(email = organisationText.value),
                      )
                    )
                  } else { // show snackbar error
                    onLoginEvent(LoginEvent.SnackbarMessage(orgValidationError, SnackbarType.ERROR)
                    )
                  }
                }
            }},
          )
        // important to add bottom space here so the view scrolls
        val bottomSpace = (uiStateValue.screenMaxHeight.value.roundToInt() / 2.5).dp // 40% of vertical max height
        // The space is the screen's max height divided by 2.5, plus 52 dp. For a max height of 800
        // dp, that is 800 / 2.5 = 320 dp, plus 52, giving 372 dp. The extra height leaves room for
        // scrollState to scroll the field above the keyboard.
        Spacer(modifier = Modifier.size(bottomSpace + 52.dp)) // show 52 dp above focus
    }
}
