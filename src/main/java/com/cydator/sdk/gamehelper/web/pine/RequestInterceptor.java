package com.cydator.sdk.gamehelper.web.pine;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class RequestInterceptor {
    /**
     * Lowercase extensions without the dot, compared against the lowercased URL path. New entries
     * must be lowercase to ever match.
     */
    public static final List<String> passList = Arrays.asList(
            "js", "pdf", "css", "png", "jpg", "jpeg",
            "json", "mp3", "ico", "astc", "bin", "st", "sk", "fnt",
            "exml"
    );

    /**
     * A parse failure or a null path yields false, so such URLs are treated as not static.
     */
    public static boolean inPassList(String url) {
        try {
            Uri parse = Uri.parse(url);
            String path = parse.getPath();
            for (String passExt : passList) {
                if (path != null && path.toLowerCase().endsWith("." + passExt)) {
                    return true;
                }
            }

        } catch (Exception ignore) {
        }

        return false;
    }

    /**
     * Static-asset URLs yield null, so the caller returns no response. Otherwise it builds a tiny
     * page that navigates by script, passing the Location header value.
     */
    public static Response handleRedirect(String url) {
        if (inPassList(url)) {
            return null;
        }
        // let the page follow the redirect itself via script
        String safeUrl = url == null ? null
                : url.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
        // Backslashes are doubled before quotes are escaped, so the added backslashes are not
        // doubled again. "<" becomes \x3c so a "</script>" in the URL cannot close the tag.
        String content = "<script>location.href = '" + safeUrl + "'</script>";
        return new RequestInterceptor.Response(content, "utf8");
    }

    public static class Response {
        public String content;
        public String encoding;

        public Response(String content, String encoding) {
            this.content = content;
            this.encoding = encoding;
        }
    }
}
