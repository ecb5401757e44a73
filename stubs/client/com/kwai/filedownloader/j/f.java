// Stand-in for the outside downloader: its header helpers.
package com.kwai.filedownloader.j;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class f {

    private static final Pattern FILENAME = Pattern.compile("filename=\"?([^\";]+)\"?");

    /** The file name a Content-Disposition header gives, or null. */
    public static String g(String contentDisposition) {
        if (contentDisposition == null) {
            return null;
        }
        Matcher m = FILENAME.matcher(contentDisposition);
        return m.find() ? m.group(1) : null;
    }
}
