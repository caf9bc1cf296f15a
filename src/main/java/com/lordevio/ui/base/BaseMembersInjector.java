/*
 * Sets a given BillingManager directly into a BaseActivity's purchaseClient field, with no other
 * logic.
 */
package com.lordevio.ui.base;

import com.lordevio.ui.base.billing.BillingManager;

public final class BaseMembersInjector {
  public static void injectPurchaseClient(BaseActivity instance, BillingManager purchaseClient) {
    instance.purchaseClient = purchaseClient;
  }
}
