// Stand-in for the HTTP SDK's request handler service: it hands each request on to the config
// SDK's default HTTP client.
package com.heytap.nearx.tap;

import com.umeng.cloudconfig.impl.ConfigPathProvider;
import com.umeng.cloudconfig.impl.IRequestHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class c implements IRequestHandler {
    private final ConfigPathProvider client = ConfigPathProvider.defaultClient();

    @Override
    public byte[] request(String url, Map<String, String> headers, byte[] body) throws IOException {
        return body == null ? client.get(url, headers)
                : client.post(url, headers, new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
    }
}
