package com.cydator.sdk.gamehelper.web;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The page URLs the web views navigated to: only those get the speed script. */
public class UrlFilter {
    private static final UrlFilter instance = new UrlFilter();
    /**
     * Synchronized set. Entries are only added, never removed.
     */
    private final Set<String> htmlUrls = Collections.synchronizedSet(new HashSet<String>());

    public static UrlFilter inst() {
        return instance;
    }

    public void addHtmlUrl(String url) {
        // Only http and https URLs are recorded, so pages under other schemes never get the
        // script.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            htmlUrls.add(stripFragment(url));
        }
    }

    public boolean shouldInjectUrl(String url) {
        return url != null && htmlUrls.contains(stripFragment(url));
    }

    /**
     * Drops the fragment, so page.html#a and page.html match the same entry.
     */
    private static String stripFragment(String url) {
        int hash = url.indexOf('#');
        return hash < 0 ? url : url.substring(0, hash);
    }
}
