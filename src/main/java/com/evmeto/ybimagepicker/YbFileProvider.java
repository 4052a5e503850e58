package com.evmeto.ybimagepicker;

import android.support.v4.content.FileProvider;

/**
 * Empty subclass that gives FileProvider its own class name for a manifest entry.
 */
public class YbFileProvider extends FileProvider {
    public YbFileProvider() {
        super();
    }
}
