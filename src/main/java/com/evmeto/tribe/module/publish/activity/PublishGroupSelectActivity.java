/*
 * Shows the user's groups, fetched once from the group API, and lets the user tick one of them,
 * then returns that group's gid and name to the caller. start passes the current group id in as an
 * extra, and onCreate reads it. onCreate then builds the list in endTrace and requests the data in
 * handleHuaweiOom. When the response arrives, updateGroupList checks the item whose gid matches
 * the passed id and records its position in selectedIndex. Single taps in selectGroup later
 * overwrite that position. The finish button returns the adapter item at selectedIndex, so the
 * index must always point into the adapter's current list.
 */
package com.evmeto.tribe.module.publish.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evmeto.lib.utils.DYStatusBarUtil;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.base.SoraActivity;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.tribe.module.publish.R;
import com.evmeto.tribe.module.publish.adapter.GroupSelectAdapter;
import com.evmeto.tribe.module.publish.listener.ImageRvItemTouchListener;
import com.dranorex.api.group.bean.GroupInfoListBean;
import com.dranorex.api.group.bean.MyGroupItemBean;
import com.dranorex.api.group.net.GroupApi;

public class PublishGroupSelectActivity extends SoraActivity implements View.OnClickListener {
    private static final String TAG5 = PublishGroupSelectActivity.class.getSimpleName();
    /**
     * Intent extra key shared by start and onCreate only; the returned result uses the separate
     * keys extra_group_id and extra_group_name.
     */
    private static final String EXTRA_GROUP_ID = "gid";
    /**
     * Sentinel for selectedIndex meaning no row is ticked; onClick refuses to return a result
     * while it holds.
     */
    private static final int NOT_SELECTED = -1;

    private TextView cancelButton;
    private TextView finishButton;
    private TextView titleText;

    private String selectedGroupId;
    private int selectedIndex = NOT_SELECTED; // 未选择
    private TextView noGroupTip;
    private RecyclerView groupRecyclerView;
    private GroupSelectAdapter groupAdapter;
    /**
     * Kept in a field so onDestroy can unsubscribe from the pending group request.
     */
    private APISubscriber<GroupInfoListBean> groupListSubscriber;

    /**
     * @param selectedGroupId 选中圈子
     */
    public static void start(String selectedGroupId, Activity activity, int requestCode) {
        // Launched for a result: the caller gets RESULT_OK with the chosen gid and name, or the
        // default RESULT_CANCELED when the user cancels, since the cancel path sets no result.
        Intent intent = new Intent(activity, PublishGroupSelectActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, selectedGroupId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when nothing was chosen before; TextUtils.equals treats two nulls as equal,
        // so a null id matches only an item whose gid is also null.
        selectedGroupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        setContentView(R.layout.activity_publish_group_select);
        DYStatusBarUtil.setTranslucentStatusBar(getWindow(), true);// set status bar

        // init status bar padding top
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Pads the root by the status bar height so content is not drawn under the translucent
            // bar set just above; translucent status bars exist only from KitKat on, hence the
            // version check.
            findViewById(R.id.publish_group_select_root).setPadding(0, DYStatusBarUtil.getStatusBarHeight(getActivityContext()), 0, 0);
        }

        // Views and adapter must exist before the request below, because its callback writes into
        // noGroupTip and groupAdapter.
        endTrace();

        handleHuaweiOom();
    }

    @Override
    protected void onDestroy() {
        if (groupListSubscriber != null) {
            groupListSubscriber.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // do nothing
    }

    @Override
    public void initToolBar(int layoutId) {
        // do nothing
    }

    private void endTrace() {
        // init view
        noGroupTip = (TextView) findViewById(R.id.publish_no_group_joined_tip);
        groupRecyclerView = (RecyclerView) findViewById(R.id.select_group_rv);

        // set group adapter
        groupAdapter = new GroupSelectAdapter();
        groupRecyclerView.setAdapter(groupAdapter);

        // set layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        groupRecyclerView.setLayoutManager(linearLayoutManager);

        // set group divider
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivityContext(), R.drawable.drawable_group_divider));
        groupRecyclerView.addItemDecoration(dividerItemDecoration);
        // set group touch listener
        groupRecyclerView.addOnItemTouchListener(new ImageRvItemTouchListener(groupRecyclerView) {
            @Override
            public void onItemSingleTap(RecyclerView.ViewHolder vh) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) during a layout
                // change; selectGroup then clears every check and stores -1, which equals
                // NOT_SELECTED.
                int position = vh.getAdapterPosition();
                selectGroup(position);
            }

            @Override
            public void onItemLongPress(RecyclerView.ViewHolder vh) {
            }
        });

        // find cancel and finish button
        cancelButton = (TextView) findViewById(R.id.cancel_button);
        finishButton = (TextView) findViewById(R.id.finish_button);
        titleText = (TextView) findViewById(R.id.title_text);

        // set text
        cancelButton.setText(R.string.publish_cancel);
        finishButton.setText(R.string.publish_finish);
        titleText.setText(R.string.publish_group_select_title);

        //set button click listener
        finishButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void handleHuaweiOom() {
        // The subscriber is assigned to the field in the same expression that subscribes it, so
        // onDestroy can release it. Errors are only logged, which leaves the list empty and
        // selectedIndex at NOT_SELECTED.
        ServiceGenerator.createHostService(GroupApi.class)
                .getMyGroupListOrRecommend(50, 0)
                .subscribe(groupListSubscriber = new APISubscriber<GroupInfoListBean>() {
                    @Override
                    protected void onError(int code, String message, Throwable throwable) {
                        Log.d(TAG5, "getMyGroupList fail with code : " + code + " | message : " + message);
                    }

                    @Override
                    public void onNext(GroupInfoListBean groupInfoListBean) {
                        handleGroupList(groupInfoListBean);
                    }

                    private void handleGroupList(GroupInfoListBean groupInfoListBean) {
                        Log.d(TAG5, "getMyGroupList successful");
                        updateGroupList(groupInfoListBean);
                    }
                });
    }

    private void updateGroupList(GroupInfoListBean groupInfoListBean) {
        // A null or empty response leaves the adapter and the tip untouched, so the screen keeps
        // its layout defaults.
        if (groupInfoListBean != null && groupInfoListBean.groupInfoList.size() > 0) {
            boolean noGroupJoined = false;
            for (MyGroupItemBean groupItemBean : groupInfoListBean.groupInfoList) {
                if (TextUtils.equals(selectedGroupId, groupItemBean.gid)) {
                    groupItemBean.checked = true;
                    // The loop does not stop at a match, so if several items share the passed gid,
                    // all of them stay checked and the last one's index is kept.
                    selectedIndex = groupInfoListBean.groupInfoList.indexOf(groupItemBean); // calculate selectedIndex
                } else {
                    groupItemBean.checked = false;
                }
                // Once any item reports isGroupJoined, the flag stays true for the rest of the
                // loop; for example, items reporting false, true, false end with true.
                noGroupJoined = noGroupJoined ? true : (groupItemBean.isGroupJoined());
            }

            // set no group tip visibility
            if (!noGroupJoined) {
                noGroupTip.setVisibility(View.VISIBLE);
            } else {
                noGroupTip.setVisibility(View.GONE);
            }

            // update list snapshot to adapter
            groupAdapter.setGroups(groupInfoListBean.groupInfoList);
        }
    }

    private void selectGroup(int position) {
        // Single selection: only the tapped row becomes checked and every other row is cleared, so
        // a preselected group loses its check.
        selectedIndex = position;
        for (int i = 0; i < groupAdapter.getGroups().size(); i++) {
            groupAdapter.getGroups().get(i).checked = (i == position);
        }
        // A full refresh redraws both the row that lost its check and the row that gained it.
        groupAdapter.notifyDataSetChanged();// refresh current group list;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.cancel_button) {
            finish();
        } else if (viewId == R.id.finish_button) {
            if (selectedIndex == NOT_SELECTED) {
                ToastUtils.show((CharSequence) "请选择圈子");
            } else {
                confirmSelection();
            }
        }
    }

    private void confirmSelection() {
        Intent data = new Intent();
        // selectedIndex was taken from the list handed to setGroups or from adapter positions, so
        // it is read back from the adapter's list.
        data.putExtra("extra_group_id", groupAdapter.getGroups().get(selectedIndex).gid);
        data.putExtra("extra_group_name", groupAdapter.getGroups().get(selectedIndex).name);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
