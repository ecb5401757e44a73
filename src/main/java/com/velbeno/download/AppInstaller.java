/*
 * Pluggable hook that installs the file at a path and reports success.
 */
package com.velbeno.download;

import android.content.Context;

public interface AppInstaller {
  boolean installApp(Context context, String filePath);
}
