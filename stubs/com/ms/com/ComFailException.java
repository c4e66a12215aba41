// Stand-in for the browser's COM bridge (Microsoft's com.ms.com): a COM call
// that returned a failure HRESULT.
package com.ms.com;

public class ComFailException extends ComException {
    public ComFailException(int hresult, String message) {
        super(hresult, message);
    }
}
