/*
 * Colors the status bar and switches its icons between dark and light across Android versions.
 * immerse first applies the color through the newest path available (M, then Lollipop, then a tint
 * view on KitKat), then calls setLightStatusBarMode. That method tries two reflection-based hooks,
 * a manufacturer check, the platform light-status flag on M and later, and finally a fixed color
 * on older versions. Several steps replace the decor view's system UI visibility outright, so a
 * later step can undo flags an earlier one set.
 */
package com.evmeto.ybutil;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import com.evmeto.ybimagepicker.ImageUtil;

public class YbStatusBarImmerse {
  private static final int DEFAULT_FLAG = 16;
  static int bottomPadding = 0;
  public static void immerse(Activity activity, int statusColor, boolean darkContent) {
    // Below KitKat no branch matches and setLightStatusBarMode also does nothing, so the call has
    // no effect there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      applyStatusBarColorMarshmallow(activity,statusColor);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      applyStatusBarColorLollipop(activity, statusColor);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      applyStatusBarColorKitKat(activity, statusColor);
    }

    // Must run after coloring: when its platform branch runs on M and later it overwrites the
    // flags set above, e.g. darkContent false leaves only LAYOUT_FULLSCREEN, dropping the light
    // flag.
    setLightStatusBarMode(activity, darkContent);
  }

  @TargetApi(Build.VERSION_CODES.M) private static void applyStatusBarColorMarshmallow(
      Activity activity, int statusColor) {
    Window window = activity.getWindow();
    // Translucent status must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added for
    // setStatusBarColor to take effect.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    // Always requests dark icons; LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the content draw under
    // the status bar.
    int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        |View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    window.getDecorView().setSystemUiVisibility(option);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(statusColor);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP) private static void applyStatusBarColorLollipop(
      Activity activity, int statusColor) {
    Window window = activity.getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    // Same steps as the M path but without the light-status flag, which needs API 23.
    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(statusColor);
  }

  @TargetApi(19) private static void addTransparentStatusFlag(Activity activity) {
    Window window = activity.getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
  }

  @TargetApi(19) private static void applyStatusBarColorKitKat(Activity activity,
      int statusColor) {
    // The translucent flag makes the bar see-through, so a view sized to the status bar height and
    // filled with the color is added to the content view to show through it.
    addTransparentStatusFlag(activity);
    ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);

    View statusBarTintView = new View(activity);
    ViewGroup.LayoutParams params =
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ImageUtil.getStatusBarHeight(activity));
    statusBarTintView.setBackgroundColor(statusColor);
    // Each call adds another view; a height of 0 from getStatusBarHeight leaves the tint
    // invisible.
    decorView.addView(statusBarTintView, params);
  }

  /**
   * Returns which branch handled the icons: 1 and 2 for the reflection helpers, 3 for the platform
   * flag, 0 for the manufacturer branch, the fallback or API below KitKat; immerse ignores the
   * value. The order matters because each reflection helper returns false on devices lacking its
   * hidden members, letting the next branch run.
   */
  private static int setLightStatusBarMode(Activity activity, boolean dark) {
    int result = 0;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

      if (setMiuiStatusBarDarkMode(activity.getWindow(), dark)) {
        result = 1;
      } else if (setMeizuStatusBarDarkIcon(activity.getWindow(), dark)) {
        result = 2;
      } else if (Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
        setOppoStatusBarDarkMode(dark, activity);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (dark) {
          // Replaces every visibility flag, so LAYOUT_STABLE from the coloring step is dropped.
          activity.getWindow()
              .getDecorView()
              .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
          activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        result = 3;
      }else {
        // Before M there is no light-status flag, so dark content is approximated by recoloring
        // the bar with a fixed color; false leaves the bar as colored, and on KitKat this adds a
        // second tint view.
        if (dark) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyStatusBarColorMarshmallow(activity, Color.parseColor("#66000000"));
          } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyStatusBarColorLollipop(activity, Color.parseColor("#66000000"));
          } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            applyStatusBarColorKitKat(activity, Color.parseColor("#66000000"));
          }
        }
      }
    }
    return result;
  }

  /**
   * 设置状体栏字体颜色
   *
   * @param dark 是否深颜色
   */
  private static boolean setMeizuStatusBarDarkIcon(Window window, boolean dark) {
    boolean result = false;
    if (window != null) {
      try {
        WindowManager.LayoutParams lp = window.getAttributes();

        // Reads a flag bit from a hidden static field and a flag word from a hidden instance field
        // of the window's LayoutParams; a device without them throws, which is caught and reported
        // as false.
        Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
        Field meizuFlags;
        meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");

        darkFlag.setAccessible(true);
        meizuFlags.setAccessible(true);

        int bit = darkFlag.getInt(null);
        int value = meizuFlags.getInt(lp);

        // Sets or clears only that bit, keeping every other bit of the word.
        if (dark) {
          value |= bit;
        } else {
          value &= (~bit);
        }
        meizuFlags.setInt(lp, value);
        // The changed LayoutParams take effect only once written back to the window.
        window.setAttributes(lp);

        result = true;
      } catch (Exception e) {
      }
    }
    return result;
  }

  /**
   * 设置状体栏字体颜色
   *
   * @param dark 是否深颜色
   */
  private static boolean setMiuiStatusBarDarkMode(Window window, boolean dark) {
    boolean result = false;
    if (window != null) {
      Class clazz = window.getClass();
      try {
        int darkModeFlag = 0;
        // Loads a vendor LayoutParams class by name and reads its dark-mode flag; a missing class,
        // field or setExtraFlags method throws and yields false.
        Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
        Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
        darkModeFlag = field.getInt(layoutParams);
        Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
        // Both calls pass the flag as the second argument; the first argument is the flag to turn
        // dark icons on and 0 to turn them off.
        if (dark) {
          //状态栏亮色且黑色字体
          extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
        } else {
          //清除黑色字体
          extraFlagField.invoke(window, 0, darkModeFlag);
        }
        result = true;
      } catch (Exception e) {
      }
    }
    return result;
  }

  /**
   * 设置状体栏字体颜色
   * @param dark 是否深颜色
   */
  @SuppressLint("NewApi")
  private static boolean setOppoStatusBarDarkMode(boolean dark,Activity activity){
    Window window=activity.getWindow();
    // Adds the background-drawing flag, then reads the current visibility and toggles one bit
    // chosen by API level, so other flags survive. It always returns true, and below Lollipop it
    // writes the value back unchanged.
    window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    int vis = window.getDecorView().getSystemUiVisibility();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (dark) {
        vis |= 0x00002000;
      } else {
        vis &= ~0x00002000;
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (dark) {
        vis |= 0x00000010;
      } else {
        vis &= ~0x00000010;
      }
    }
    window.getDecorView().setSystemUiVisibility(vis);
    return true;
  }

  @SuppressLint("NewApi")
  private static void applyStatusBarLightFallback(Activity activity,boolean dark){
    if(dark){
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

      }
    }else{
      activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
    //设置底部padding
    activity.getWindow().getDecorView().findViewById(android.R.id.content).setPadding(0,0,0,bottomPadding);
  }
}
