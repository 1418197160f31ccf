// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

/** The state of a card pushed to Samsung Pay or to an IssuerPay app. */
public enum MppTokenState { PENDING, ACTIVE }
