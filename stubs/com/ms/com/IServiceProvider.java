// Stand-in for the browser's COM bridge (Microsoft's com.ms.com): the client
// site's service provider, which hands out the page's document object.
package com.ms.com;

public interface IServiceProvider {
    void QueryService(_Guid service, _Guid iid, Object[] result);
}
