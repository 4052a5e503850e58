/*
 * Implements the settings-module interface as entry points for other modules: one starts
 * SettingActivity, one builds a MessageEntryView, and two open ChatActivity. openSettingPage only
 * forwards to openSettingPageWithParams, so every chat launch here goes through
 * ChatActivity.startChatWithExtras.
 */
package com.evmeto.tribe.module.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dalroro.tribe.module.setting.api.IModuleSettingProvider;
import com.evmeto.lib.dyrouter.annotation.Route;
import com.evmeto.tribe.module.setting.activity.SettingActivity;
import com.dranorex.module.msgcenter.chat.ChatActivity;
import com.dranorex.module.msgcenter.view.MessageEntryView;

@Route
public class ModuleSettingProvider implements IModuleSettingProvider {

    public static final String TAG = ModuleSettingProvider.class.getSimpleName();

    @Override
    public void openSettings(Context context) {
        Log.d(TAG, "openSettingPage");
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    public View getSettingView(Context context) {
        return new MessageEntryView(context);
    }

    @Override
    public void openSettingPage(Context context, String illegalGroupId, String groupName, String roomId) {
        // Passes roomId into the isCommonType slot and empty strings for bizType and plusBean.
        openSettingPageWithParams(context,illegalGroupId,groupName,roomId,"","");
    }

    @Override
    public void openSettingPageWithParams(Context context, String groupId, String name, String isCommonType, String bizType, String plusBean) {
        // The flag is true only when isCommonType is exactly "1" or "3"; TextUtils.equals treats
        // null as unequal, so null, "2" or a room id all give false.
        ChatActivity.startChatWithExtras(context,
                groupId,
                name,
                TextUtils.equals(isCommonType,"1") || TextUtils.equals(isCommonType,"3"),
                bizType,
                plusBean);
    }
}
