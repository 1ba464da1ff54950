// Stand-in for the HTTP client library's ConnectionPool: it counts the pooled connections of each
// address, and evict drops an address's connections.
package com.heytap.nearx.okhttp3;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConnectionPool {
    private final Map<Address, Integer> connections = new ConcurrentHashMap<>();

    public void put(Address address) {
        connections.merge(address, 1, Integer::sum);
    }

    public int connectionCount(Address address) {
        return connections.getOrDefault(address, 0);
    }

    public void evict(Address address) {
        connections.remove(address);
    }
}
