// Stand-in for the security module's stored-text reader (com.alipay.security.mobile.module, not
// served): the text of a name is the system property of that name, else the file
// .SystemConfig/<name> on external storage.
package com.alipay.security.mobile.module.b;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class b_2 {
    public static String a(String name) {
        String text = System.getProperty(name);
        if (text != null) return text;
        try {
            File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + name);
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
