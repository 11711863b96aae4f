// Stand-in for the Tapjoy SDK (com.tapjoy, not served by any registry): TJActionRequest, a type the app only passes on.
package com.tapjoy;

public interface TJActionRequest {
}
