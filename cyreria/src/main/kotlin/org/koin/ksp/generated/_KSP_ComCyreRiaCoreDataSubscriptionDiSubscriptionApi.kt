/*
 * Annotation-only marker that describes a Koin definition binding the subscription API, tagged to
 * the same subscription data module.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(
  value = "com.almefen.flow.core.data.subscription.di.subscriptionApi",
  moduleTagId = "o3zrvb:ComCyreRiaCoreDataSubscriptionDiSubscriptionDataModule",
  dependencies = ["supabaseClient:io.github.jan.supabase.SupabaseClient", "json:kotlinx.serialization.json.Json"],
  binds = ["com.almefen.flow.core.data.subscription.network.api.SubscriptionApi"]
)
public class _KSP_ComCyreRiaCoreDataSubscriptionDiSubscriptionApi
