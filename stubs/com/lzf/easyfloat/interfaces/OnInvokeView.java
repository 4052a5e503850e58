// Stands in for EasyFloat (com.github.princekin-f:EasyFloat, not on Maven Central): hands over the float's view once shown.
package com.lzf.easyfloat.interfaces;

import android.view.View;

public interface OnInvokeView {
    void invoke(View view);
}
