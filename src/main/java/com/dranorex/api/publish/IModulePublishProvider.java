/*
 * Router provider contract for opening the publish screen, optionally with a publish type, a
 * target group, or a draft's title and content plus a flag saying whether a draft exists.
 */
package com.dranorex.api.publish;

import android.content.Context;

import com.evmeto.lib.dyrouter.api.IDYProvider;

public interface IModulePublishProvider extends IDYProvider {

    void openPublish(Context context);

    void openPublishWithType(Context context, int inputPublishType);

    void openPublishForGroup(Context context, int inputPublishType, String groupId, String groupName, boolean hasDraft);

    void openPublishWithDraft(Context context, String draftTitle, String draftContent, boolean hasDraft);
}
