/* Stand-in for Prebid Mobile (legacy 0.x): an ad unit taking part in header bidding. */
package org.prebid.mobile.core;

public abstract class AdUnit {
}
