package com.cydator.sdk.gamehelper.web.pine;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cydator.sdk.base.GameSpeederInnerLog;
import com.cydator.sdk.gamehelper.Helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebHookUtils {
    /**
     * Script text cached once per process. It is reloaded while empty, so a failed asset read is
     * retried on the next call.
     */
    private static String allInOneContent;

    /**
     * Null means "no injection, load normally". A path ending in .html or .htm (case-sensitive)
     * forces injection past the content-type check.
     */
    public static CommonWebResourceResponse doInject(Context context, String cookies, String url,
                                                     Map<String, String> requestHeaders) {
        boolean force = false;
        try {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if (path != null && (path.endsWith(".html") || path.endsWith(".htm"))) {
                force = true;
            }
        } catch (Exception ignore) { }
        GameSpeederInnerLog.i("doInjectForUrl called for url111: " + url + ", force: " + force);

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed so that 301, 302, 303, 307 and 308 can become a script
            // navigation page. Other status codes continue to the content checks.
            urlConnection.setInstanceFollowRedirects(false);

            if (cookies != null && !cookies.isEmpty()) {
                urlConnection.setRequestProperty("Cookie", cookies);
            }

            for (Map.Entry<String, String> entry: requestHeaders.entrySet()) {
                urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
            }
            urlConnection.setRequestMethod("GET");

            // The first getResponseCode call opens the connection, so every request property must
            // be set above this line. requestHeaders must be non-null.
            int responseCode = urlConnection.getResponseCode();
            GameSpeederInnerLog.i("responseCode: " + responseCode + ", for url: " + url);
            if (responseCode == 301 || responseCode == 302 || responseCode == 303 || responseCode == 307
                    || responseCode == 308) {
                String newUrl = urlConnection.getHeaderField("Location");
                GameSpeederInnerLog.i("redirect location: " + newUrl);
                return handleRedirect(newUrl);
            }
            String contentType = urlConnection.getContentType();
            if (contentType == null || contentType.isEmpty()) {
                contentType = urlConnection.getContentType();
            }
            // "text/html; charset=GBK" gives "GBK". The "charset=" match is case-sensitive. A
            // missing value falls back to utf-8.
            String encoding = getEncodingFromContentType(contentType);
            if (encoding.isEmpty()) {
                encoding = "utf-8";
            }
            GameSpeederInnerLog.i("force: " + force + ", contentType: " + contentType + ", for url: " + url);
            // A null content type is not rejected here and goes on to the content checks.
            if (!force && contentType != null && !contentType.contains("text/html")) {
                GameSpeederInnerLog.i("is not text/html: " + contentType);
                return null;
            }

            byte[] bytes = readInputStream(urlConnection.getInputStream());
            // Decodes with the platform default only to find a meta charset. If one is found, it
            // overrides the header charset.
            String encodingFromContent = getEncodingFromContent(new String(bytes));
            if ("".equals(encodingFromContent)) {
                encodingFromContent = encoding;
            }
            String content = new String(bytes, encodingFromContent);

            // Needs both "<html" and "</html>", or a body start tag and "</body>". Anything else,
            // such as JSON or fragments, is returned as null.
            boolean hasHtmlTag = content.contains("<html") && content.contains("</html>");
            boolean hasBody = containBodyBeginTag(content) && content.contains("</body>");
            if (!(hasHtmlTag || hasBody)) {
                GameSpeederInnerLog.i("content not contains html: " + content);
                return null;
            }

            GameSpeederInnerLog.i("do real inject");

            // do replace
            content = injectToContent(context, content);

            return new CommonWebResourceResponse("text/html", encodingFromContent, content);
        } catch (IOException e) {
            GameSpeederInnerLog.e(e);
            return null;
        } finally {
            // Every way out, the redirect and error paths included, releases the connection.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    public static boolean containBodyBeginTag(String content) {
        // Without DOTALL, the body start tag must close on the same line, e.g. "<body class=x>".
        String regex = "<body.*>";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    private static byte[] readInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;
        while (true) {
            if ((bytesRead = inputStream.read(buffer)) == -1) {
                return byteArrayOutputStream.toByteArray();
            }
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }
    }

    /**
     * The asset is chosen by the host package: two specific packages get their own script, all
     * others get all_in_one.js. The choice is then cached for the process.
     */
    public static String injectToContent(Context context, String content) {
        if (TextUtils.isEmpty(allInOneContent)) {
            String packageName = context.getApplicationContext().getPackageName();
            GameSpeederInnerLog.i("injectToContent, packageName: " + packageName);
            if ("com.lhzscnb.x7sy".equals(packageName)) {
                allInOneContent = Helper.readAssetFileAsString(context, "egret_get_timer.js");
            } else if ("com.mxw.x7sy".equals(packageName)) {
                allInOneContent = Helper.readAssetFileAsString(context, "maoxianwang3dol.js");
            } else {
                allInOneContent = Helper.readAssetFileAsString(context, "all_in_one.js");
            }
            if (TextUtils.isEmpty(allInOneContent)) {
                GameSpeederInnerLog.e("why allInOnContent is empty??");
            }
        }
        String script = String.format("<script type=\"text/javascript\">\n%s</script>\n", allInOneContent);
        int indexOfHtmlClosingTag = content.lastIndexOf("</body>");
        String s;
        if (indexOfHtmlClosingTag != -1) {
            StringBuilder modifiedHtml = new StringBuilder(content);
            modifiedHtml.insert(indexOfHtmlClosingTag, script);
            s = modifiedHtml.toString();
        } else {
            s = content + script;
        }
        return s;
    }

    private static CommonWebResourceResponse handleRedirect(String url) {
        RequestInterceptor.Response response = RequestInterceptor.handleRedirect(url);
        return fromRequestInterceptorResponse(response);
    }

    private static CommonWebResourceResponse fromRequestInterceptorResponse(RequestInterceptor.Response response) {
        if (response == null) {
            return null;
        }
        return new CommonWebResourceResponse(
                "text/html", response.encoding, response.content
        );
    }

    /**
     * Takes the first ";"-separated part starting with "charset=". Returns "" when the type is
     * null or has no charset.
     */
    private static String getEncodingFromContentType(String contentType) {
        if (contentType == null) {
            return "";
        }
        String[] split = contentType.split(";");
        for (String item : split) {
            item = item.trim();
            if (item.startsWith("charset=")) {
                return item.substring("charset=".length());
            }
        }
        return "";
    }

    /**
     * Triggers only on a line holding both "<meta" and "Content-Type" (case-sensitive). The regex
     * then scans the whole content, so the first meta charset anywhere wins. Example:
     * content="text/html; charset=gbk" gives "gbk". An HTML5 <meta charset> alone gives "".
     */
    private static String getEncodingFromContent(String content) {
        String[] lines = content.split("\n");
        for (String line: lines) {
            if (line.contains("<meta") && line.contains("Content-Type")) {
                Pattern p = Pattern.compile("<meta\\s+.*?charset=(.*?)\\s*\".*?>", Pattern.CASE_INSENSITIVE);
                Matcher matcher = p.matcher(content);
                if (matcher.find()) {
                    return matcher.group(1);
                } else {
                    return "";
                }
            }
        }
        return "";
    }

    /**
     * Immutable result of a refetch: mime type, charset name and decoded body text.
     */
    public static class CommonWebResourceResponse {
        private final String mimeType;
        private final String encoding;
        private final String content;

        public CommonWebResourceResponse(String mimeType, String encoding, String content) {
            this.mimeType = mimeType;
            this.encoding = encoding;
            this.content = content;
        }

        public String getMimeType() {
            return mimeType;
        }

        public String getEncoding() {
            return encoding;
        }

        public String getContent() {
            return content;
        }
    }
}
