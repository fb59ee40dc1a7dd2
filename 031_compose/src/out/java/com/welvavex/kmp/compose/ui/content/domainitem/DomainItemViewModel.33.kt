/*
 * Declares a view model with an empty body that joins the ViewModel base with DbClient and
 * SyncProgressListenerInterface.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import moe.tlaster.precompose.viewmodel.ViewModel

class DomainItemViewModel : ViewModel(), DbClient, SyncProgressListenerInterface {

}
