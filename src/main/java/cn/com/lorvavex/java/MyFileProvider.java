/*
 * Exposes the support library FileProvider under this app's own class name.
 */
package cn.com.lorvavex.java;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
