// Stand-in for the HTTP SDK's route failure exception.
package com.heytap.nearx.tap;

public final class bi extends RuntimeException {
    public bi(String message) {
        super(message);
    }
}
