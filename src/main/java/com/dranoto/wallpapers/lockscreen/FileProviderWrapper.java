/*
 * FileProvider subclass with no behaviour of its own.
 */
package com.dranoto.wallpapers.lockscreen;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
