// Stands in for EasyFloat (com.github.princekin-f:EasyFloat, not on Maven Central): when app floats show.
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    /** The float stays on screen whatever activity is in front. */
    ALL_TIME
}
