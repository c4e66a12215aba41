// Stand-in for the browser's COM bridge (Microsoft's com.ms.activeX): the
// ActiveX site that hosts the applet, found among its parents.
package com.ms.activeX;

import com.ms.com.IServiceProvider;

public interface ActiveXControlServices {
    IServiceProvider getClientSite();
}
