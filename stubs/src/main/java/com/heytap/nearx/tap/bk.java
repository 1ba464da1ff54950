// Stand-in for the HTTP SDK's route selector of one address; e() clears the address's pooled
// connections.
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.Address;
import com.heytap.nearx.okhttp3.ConnectionPool;

public final class bk {
    public final Address a_4;
    private final ConnectionPool pool;

    public bk(Address address, ConnectionPool pool) {
        this.a_4 = address;
        this.pool = pool;
    }

    public void e() {
        pool.evict(a_4);
    }
}
