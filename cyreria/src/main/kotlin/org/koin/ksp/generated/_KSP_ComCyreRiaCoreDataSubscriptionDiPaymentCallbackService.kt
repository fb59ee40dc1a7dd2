/*
 * Annotation-only marker that describes a Koin definition binding the payment callback interface
 * within the subscription data module.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * No dependencies are declared.
 */
@MetaDefinition(
  value = "com.almefen.flow.core.data.subscription.di.paymentCallbackService",
  moduleTagId = "o3zrvb:ComCyreRiaCoreDataSubscriptionDiSubscriptionDataModule",
  binds = ["com.almefen.flow.core.domain.subscription.PaymentCallbackService"]
)
public class _KSP_ComCyreRiaCoreDataSubscriptionDiPaymentCallbackService
