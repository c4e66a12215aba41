// Stand-in for the browser's COM bridge (Microsoft's com.ms.com): a failed COM
// call and its HRESULT.
package com.ms.com;

public class ComException extends RuntimeException {
    private final int hresult;

    public ComException(int hresult, String message) {
        super(message);
        this.hresult = hresult;
    }

    public int getHResult() {
        return hresult;
    }
}
