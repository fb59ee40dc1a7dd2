package com.welvavex.kmp.compose.ui.content.domainitem

import kotlin.jvm.internal.Ref

/**
 * Script provider passed to the post-load script.
 */
internal class PostLoadScriptProvider(
    private val updatedState: Ref.ObjectRef<DomainItemUiState>,
    private val viewModel: DomainItemViewModel
) : ScriptProviderInterface
