/* Stand-in for Prebid Mobile (legacy 0.x): a refused initialisation. */
package org.prebid.mobile.core;

public class PrebidException extends Exception {
    PrebidException(String message) {
        super(message);
    }
}
