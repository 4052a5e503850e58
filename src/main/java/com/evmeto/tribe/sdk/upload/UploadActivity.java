/*
 * Activity with no content of its own; onCreate only calls through to AppCompatActivity.
 */
package com.evmeto.tribe.sdk.upload;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class UploadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



}
