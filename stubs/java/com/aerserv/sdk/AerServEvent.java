/* Stand-in for the AerServ SDK: ad events. */
package com.aerserv.sdk;

public enum AerServEvent {
    AD_LOADED, AD_FAILED, AD_DISMISSED, AD_COMPLETED
}
