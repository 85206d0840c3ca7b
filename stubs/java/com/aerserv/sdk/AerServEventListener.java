/* Stand-in for the AerServ SDK: the event listener; AD_FAILED's arguments are the reason and the code. */
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {
    void onAerServEvent(AerServEvent event, List<Object> args);
}
