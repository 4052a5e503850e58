/*
 * One tracking event in the form uploaded as JSON. getDot splits a dotted key into an action
 * string and two short numbers. It fills in device, user, version, time offset, session and
 * network values and copies the optional DotExt; any parse failure yields null. getKey rebuilds
 * the dotted key, which is how the blacklist and the previous-action chain in DotFlow match dots.
 */
package com.evmeto.sdk.dot2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evmeto.lib.utils.DYNetUtils;

import java.io.Serializable;

public class Dot implements Serializable {

    public String d;
    public String i;
    public short e;
    public short t;
    public long ot;
    public String sid;
    public String ver;
    public String net;
    public String r;
    public String cha;
    public String u;
    public String ru;
    public String cid;
    public String tid;
    public String chid;
    public String p;
    public String ac;
    public String ext;
    public String dur;
    public String pac;//上一次操作到这次操作

    private Dot() {
    }

    static Dot getDot(SessionObserver observer, @NonNull String key, @Nullable DotExt ext, String deviceId, String uid, String ver, long timeoffset) {
        Dot dot = null;
        try {
            String[] keys = getKeys(key);
            if (keys != null) {
                dot = new Dot();
                dot.d = deviceId;
                dot.i = uid;
                dot.ac = keys[0];
                // Example: "home.4.2" gives ac "home", e 4 and t 2; "home.x.2" throws
                // NumberFormatException, and the catch returns null.
                dot.e = Short.parseShort(keys[1]);
                dot.t = Short.parseShort(keys[2]);
                dot.ver = ver;
                dot.ot = timeoffset;
                dot.sid = observer == null ? null : observer.getSessionId();
                dot.net = DYNetUtils.getNetworkType();
                if (ext != null) {
                    dot.r = ext.r;
                    dot.cha = ext.cha;
                    dot.u = ext.u;
                    dot.ru = ext.ru;
                    dot.cid = ext.cid;
                    dot.tid = ext.tid;
                    dot.chid = ext.chid;
                    dot.p = ext.p;
                    dot.dur = ext.dur;
                    dot.pac = ext.pac;
                    dot.ext = DotExt.extToJson(ext.getExt());
                    // The DotExt is recycled right after its values are copied, so the copy must
                    // come before this call.
                    ext.recycle();
                }
            }
        } catch (Exception e) {
            dot = null;
        }
        return dot;
    }


    /**
     * DotFlow implements this and EventId so it can use the constants without qualification.
     */
    interface Type {
        short TYPE_ENTER = 1;
        short TYPE_PAGE = 2;
        short TYPE_EVENT = 4;
    }

    /**
     * DotFlow compares e against six of these ids when chaining pac; page view, error and custom
     * events are left out.
     */
    interface EventId {
        short EVENT_PAGE_ENTER = 1;
        short EVENT_PAGE_LEAVE = 2;
        short EVENT_CLICK = 4;
        short EVENT_PAGE_VIEW = 3;
        short EVENT_EXPOSE = 5;
        short EVENT_SCROLL = 6;
        short EVENT_INPUT = 7;
        short EVENT_ERROR = 8;
        short EVENT_CUSTOM = 9;
    }

    public String getKey() {
        // Numbers print without leading zeros, so "home.04.2" comes back as "home.4.2"; blacklist
        // keys must use this normalized form to match.
        return ac + "." + e + "." + t;
    }


    private static String[] getKeys(String key) {
        String[] ss = null;
        if (key != null && key.contains(".")) {
            // split drops trailing empty strings, so "home.4." yields two parts and is rejected,
            // and "a.b.c.d" yields four and is rejected as well.
            ss = key.split("\\.");
            if (ss.length != 3)
                ss = null;
        }
        return ss;
    }

    @Override
    public String toString() {
        return "Dot{" +
                "d='" + d + '\'' +
                ", i='" + i + '\'' +
                ", ac='" + ac + '\'' +
                ", e=" + e +
                ", t=" + t +
                ", ver='" + ver + '\'' +
                ", ot=" + ot +
                ", sid=" + sid +
                ", net=" + net +
                ", r='" + r + '\'' +
                ", cha='" + cha + '\'' +
                ", u='" + u + '\'' +
                ", ru='" + ru + '\'' +
                ", cid='" + cid + '\'' +
                ", tid='" + tid + '\'' +
                ", chid='" + chid + '\'' +
                ", p='" + p + '\'' +
                ", dur='" + dur + '\'' +
                ", pac='" + pac + '\'' +
                ", ext='" + ext + '\'' +
                '}';
    }
}
