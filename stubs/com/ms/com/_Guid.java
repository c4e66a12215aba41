// Stand-in for the browser's COM bridge (Microsoft's com.ms.com): a GUID,
// kept as the string it was made from.
package com.ms.com;

public final class _Guid {
    private final String guid;

    public _Guid(String guid) {
        this.guid = guid;
    }

    public String toString() {
        return guid;
    }
}
