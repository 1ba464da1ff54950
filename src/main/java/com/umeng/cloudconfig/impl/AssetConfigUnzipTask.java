/*
 * Unpacks every zip entry into memory by name and requires the info, config and sign entries. A
 * missing entry returns a failed UnzipResult without parsing anything. Otherwise info is parsed
 * into a ConfigData, and sign is verified over info followed by config with the given key. A bad
 * signature still returns the parsed item, marked invalid. Only a valid package may set the
 * trace's type, and only while that type is still 0.
 */
package com.umeng.cloudconfig.impl;

import com.heytap.nearx.cloudconfig.bean.ConfigData;
import com.heytap.nearx.cloudconfig.bean.ConfigTrace;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads a config package, a zip of "info" (JSON: configCode, type, version), "config" and "sign"
 * (SHA256withECDSA over the bytes of info then config), and checks the signature with the hex
 * X.509 public key.
 */
public final class AssetConfigUnzipTask {
    private final InputStream input;
    private final String key;
    private final Callback traceFn;

    public AssetConfigUnzipTask(ConfigStore store, InputStream input, String key, Callback traceFn) {
        this.input = input;
        this.key = key;
        this.traceFn = traceFn;
    }

    public UnzipResult process() throws Exception {
        Map<String, byte[]> entries = new HashMap<>();
        // A later entry with the same name replaces an earlier one. Closing the zip stream at the
        // end of the loop also closes the input.
        try (ZipInputStream zip = new ZipInputStream(input)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName(), readAll(zip));
            }
        }
        byte[] info = entries.get("info");
        byte[] config = entries.get("config");
        byte[] sign = entries.get("sign");
        if (info == null || config == null || sign == null) {
            return new UnzipResult(false, null, null, "entries missing: " + entries.keySet());
        }
        JSONObject json = new JSONObject(new String(info, StandardCharsets.UTF_8));
        ConfigData item = new ConfigData(json.getString("configCode"), json.getInt("type"), json.getInt("version"));
        Signature signature = Signature.getInstance("SHA256withECDSA");
        // The key is decoded from hex into X.509 bytes here. A malformed key makes KeyFactory
        // throw, and process passes that exception to its caller.
        signature.initVerify(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(hex(key))));
        signature.update(info);
        signature.update(config);
        boolean valid;
        try {
            valid = signature.verify(sign);
        } catch (java.security.SignatureException e) {
            valid = false;
        }
        if (valid && traceFn != null) {
            // The trace learns the config's type from a valid package.
            ConfigTrace trace = (ConfigTrace) traceFn.invoke(item.getConfigId());
            if (trace.getConfigType() == 0) {
                trace.setConfigType(item.getConfigType());
            }
        }
        return new UnzipResult(valid, item, config, valid ? "signature ok" : "signature check failed");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read reports no more bytes. The 8 KB buffer is only a chunk size; the whole
        // entry ends up in memory.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Each two hex digits become one byte, so "0aff" gives {10, -1}. A trailing odd digit is not
     * read, and a non-hex digit throws NumberFormatException.
     */
    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
