/*
 * Opens the publish screen or a publish-type picker on request from other modules, and is found
 * through the router by its Route annotation. openPublishForGroup first reads the draft store for
 * the given type: with no draft, or a draft for no group or the same group, it opens the screen
 * directly. A draft for another group needs the user to confirm clearing it before the screen
 * opens with the new group.
 */
package com.evmeto.tribe.module.publish;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.dalroro.tribe.alert.CommonAlertDialog;
import com.evmeto.lib.dyrouter.annotation.Route;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.DYResUtils;
import com.evmeto.tribe.module.publish.activity.PublishActivity;
import com.evmeto.tribe.module.publish.dialog.PublishSelectDialog;
import com.evmeto.tribe.module.publish.utils.DYKVUtils;
import com.dranorex.api.publish.IModulePublishProvider;

import java.util.Locale;

@Route
public class MPublishProvider implements IModulePublishProvider {

    @Override
    public void openPublishWithType(Context context, int type) {
        // Opens the screen with an empty group id and name and the publish flag off.
        PublishActivity.launchPublish(context, type, "", "", false);
    }

    @Override
    public void openPublishForGroup(Context context, final int type, final String gid, final String gname, boolean isPublish) {
        final DYKV draftKv = DYKVUtils.getDraftKV(type);
        // Drafts are stored per publish type, so a draft for another type does not trigger the
        // prompt.
        if (draftKv.getBoolean("publish_has_draft")) {
            final String draftGId = draftKv.getString("publish_draft_group_id", "");
            final String draftGName = draftKv.getString("publish_draft_group_name", "");
            // A draft with no group or the same group is kept and the screen opens at once.
            if (TextUtils.isEmpty(draftGId) || draftGId.equals(gid)) {
                PublishActivity.launchPublish(context, type, gid, gname, isPublish);
            } else {
                // A draft for another group exists; ask before discarding it
                final CommonAlertDialog dialog = new CommonAlertDialog(context);
                // The draft's group name is put into the string resource and the result is parsed
                // as HTML.
                dialog.setContent(Html.fromHtml(String.format(Locale.CHINA, DYResUtils.getString(R.string.publish_dialog_draft_clear), draftGName)));
                dialog.setConfirmTextRes(R.string.publish_clear_confirm);
                dialog.setCancelTextRes(R.string.publish_clear_cancel);
                dialog.setEventCallBack(new CommonAlertDialog.EventCallBack() {
                    @Override
                    public void onConfirm() {
                        // Clears every key in this type's draft store before opening, so the new
                        // group starts with no draft.
                        draftKv.clear();
                        PublishActivity.launchPublish(context, type, gid, gname, isPublish);
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } else {
            PublishActivity.launchPublish(context, type, gid, gname, isPublish);
        }
    }

    @Override
    public void openPublish(Context context) {
        // Shows the type picker without a group.
        PublishSelectDialog.newInstance().showSafely(context, "PublishSelectDialog");
    }

    @Override
    public void openPublishWithDraft(Context context, String gid, String gname, boolean isPublish) {
        // Shows the type picker carrying the group id, name and publish flag for the chosen type.
        PublishSelectDialog
                .newInstance(gid, gname, isPublish)
                .showSafely(context, "PublishSelectDialog");
    }
}
