/*
 * Reads and writes single string values in two stores: a named preference store through e.a, and a
 * JSON object kept in a file that b_2.a reads. Each value passes through c_2 together with the
 * result of c_2.a(). Every method swallows any Throwable, so a failed read returns null and a
 * failed write does nothing. Both file methods lock on SecureStore.class, so a read cannot run in
 * the middle of putValueToFile's read-merge-write.
 */
package com.alipay.apmobilesecuritysdk.store;

import android.content.Context;
import android.os.Environment;

import com.alipay.security.mobile.module.a.a_2;
import com.alipay.security.mobile.module.a.a.c_2;
import com.alipay.security.mobile.module.b.b_2;
import com.alipay.security.mobile.module.b.e;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 加密读写存储值的工具方法。 */
public class SecureStore {

	/**
	 * Returns null if context is null, if a_2.a flags either name or the stored string, or if
	 * anything throws; otherwise returns the c_2.b result.
	 */
	public static String loadSecureValue(Context context, String preferenceName, String fieldName) {
		String result = null;

		if (context == null || a_2.a(preferenceName) || a_2.a(fieldName)) {
			return result;
		}
		try {
			String enCryptedDevice = e.a(context, preferenceName, fieldName, ""); // 取出加密后的内容
			if (a_2.a(enCryptedDevice)) {
				return result;
			}
			result = c_2.b(c_2.a(), enCryptedDevice); // 解密
		} catch (Throwable t) {
		}
		return result;
	}

	public static String getStoredValue(String filename, String key) {
		synchronized (SecureStore.class) {
			String result = null;

			if (a_2.a(filename) || a_2.a(key)) {
				return result;
			}
			try {
				String original = b_2.a(filename);
				if (a_2.a(original)) {
					return result;
				}
				JSONObject root = new JSONObject(original);
				// getString throws on an absent key instead of returning null, so a missing key
				// also ends in the catch and the method returns null.
				String encryptedUtdid = root.getString(key);
				if (a_2.a(encryptedUtdid)) {
					return result;
				}
				result = c_2.b(c_2.a(), encryptedUtdid);
			} catch (Throwable t) {
			}
			return result;
		}
	}

	/**
	 * Only fieldName goes into the map, so e.a receives a single entry on each call.
	 */
	public static void saveSecureValue(Context context, String preferenceName, String fieldName, String value) {
		if (a_2.a(preferenceName) || a_2.a(fieldName) || context == null) {
			return;
		}
		try {
	        String enCrptedTxt = c_2.a(c_2.a(), value);
	        Map<String, String> store = new HashMap<String, String>();
	        store.put(fieldName, enCrptedTxt);
	        e.a(context, preferenceName, store);
		} catch (Throwable t) {
		}
	}

    /**
     * Keeps the file's other keys. It loads the existing JSON, sets key to the c_2.a result of
     * value, and rewrites the whole file under .SystemConfig on external storage. Old content that
     * does not parse is replaced by an empty object, so its keys are lost.
     */
    public static void putValueToFile(String name, String key, String value) {
        synchronized (SecureStore.class) {
            if (a_2.a(name) || a_2.a(key)) {
                return;
            }

            try {
                String info = b_2.a(name);
                JSONObject infoJSON = new JSONObject();
                if (a_2.b(info)) {
                    try {
                        infoJSON = new JSONObject(info);
                    } catch (Exception e) {
                        infoJSON = new JSONObject();
                    }
                }
                infoJSON.put(key, c_2.a(c_2.a(), value));
                info = infoJSON.toString();
                try {
                    System.clearProperty(name);
                } catch (Throwable ex) {
                }

                // 以合并后的内容替换外部存储中的旧文件
                if (com.alipay.security.mobile.module.b.c_2.a()) {
                    String dirPath = ".SystemConfig";
                    String filePath = dirPath + File.separator + name;
                    try {
                        if (com.alipay.security.mobile.module.b.c_2.a()) {
                            File storeFile = new File(Environment.getExternalStorageDirectory(), filePath);
                            // Only a regular file is deleted; a directory at the same path is left
                            // alone, and then the write fails silently.
                            if (storeFile.exists() && storeFile.isFile()) {
                                storeFile.delete();
                            }
                            // Creates .SystemConfig first so that Files.write has a parent
                            // directory to write into.
                            storeFile.getParentFile().mkdirs();
                            Files.write(storeFile.toPath(), info.getBytes("UTF-8"));
                        }
                    } catch (Exception ignored) {
                    }
                }
            } catch (Throwable t) {
            }
        }
    }
}
