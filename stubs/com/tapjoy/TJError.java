// Stand-in for the Tapjoy SDK (com.tapjoy, not served by any registry): TJError, only the member
// the app reads.
package com.tapjoy;

public class TJError {
    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
