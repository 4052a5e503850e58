package com.dalroro.tribe.ipc.decode;

import android.content.Intent;
import android.os.Bundle;

import com.dalroro.tribe.ipc.json.JsonConverter;

/**
 * The value is the extra "leb_ipc_value": as it is (a string, number, boolean, Bundle, Parcelable
 * or Serializable), or, when "leb_ipc_class_name" names a class, JSON text turned into that class
 * by the converter.
 */
public class ValueDecoder implements IDecoder {
    private final JsonConverter converter;

    public ValueDecoder(JsonConverter converter) {
        this.converter = converter;
    }

    @Override
    public Object decode(Intent intent) throws Exception {
        String className = intent.getStringExtra("leb_ipc_class_name");
        if (className != null) {
            return converter.fromJson(intent.getStringExtra("leb_ipc_value"), Class.forName(className));
        }
        Bundle extras = intent.getExtras();
        return extras == null ? null : extras.get("leb_ipc_value");
    }
}
