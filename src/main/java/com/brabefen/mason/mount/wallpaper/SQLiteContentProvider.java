/*
 * Abstract ContentProvider base holding a per-thread transaction flag for subclasses.
 */
package com.brabefen.mason.mount.wallpaper;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {
    private final ThreadLocal<Boolean> transactionActive = new ThreadLocal<>();
}
