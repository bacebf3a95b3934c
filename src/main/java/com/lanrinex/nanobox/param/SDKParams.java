package com.lanrinex.nanobox.param;

import android.os.Bundle;

/** SDK参数, 取自应用清单中的meta-data */
public class SDKParams {
    private final Bundle params;

    public SDKParams(Bundle params) {
        this.params = params == null ? new Bundle() : params;
    }

    public String getString(String key) {
        // Reads any stored type as text: an integer meta-data 5 comes back as "5". A missing key
        // gives null.
        Object value = params.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        // Only a case-insensitive "true" gives true; a missing key gives false.
        return Boolean.parseBoolean(getString(key));
    }
}
