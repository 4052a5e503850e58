package com.evmeto.tribe.module.publish.presenter;

import com.dranorex.api.group.bean.JoinedStatusBean;
import com.dranorex.api.group.net.GroupApi;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.base.mvp.MvpRxPresenter;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.tribe.module.publish.bean.LocalVideoModel;
import com.evmeto.tribe.module.publish.contract.PublishContract;
import com.evmeto.tribe.module.publish.manager.PublishContentManager;
import com.evmeto.tribe.module.publish.model.CreateContentBean;
import com.evmeto.tribe.module.publish.model.PublishImageBean;
import com.orhanobut.logger.MasterLog;

import java.util.List;

/**
 * Presenter of the publish screen. publishText asks whether the user has joined the chosen group;
 * publishing hands the post to PublishContentManager, after joining the group first when the
 * screen says the user is not a member yet (the view passes its joined state as the first
 * argument).
 */
public class PublishPresenter extends MvpRxPresenter<PublishContract.IView> implements PublishContract.IPresenter {

    private static final String TAG = PublishPresenter.class.getSimpleName();

    @Override
    public void publishText(String gid) {
        addSubscription(ServiceGenerator.createHostService(GroupApi.class).getJoinedStatus(gid)
                .subscribe(new APISubscriber<JoinedStatusBean>() {
                    @Override
                    public void onNext(JoinedStatusBean joinedStatusBean) {
                        if (isViewAttached()) {
                            getView().showJoinedStatus(joinedStatusBean);
                        }
                    }

                    @Override
                    protected void onError(int code, String message, Throwable t) {
                        if (isViewAttached()) {
                            getView().showError(code, message);
                        }
                    }
                }));
    }

    @Override
    public void publishVideo(boolean joined, final CreateContentBean createContentBean, final LocalVideoModel localVideoModel) {
        joinThen(joined, createContentBean.gid, new Runnable() {
            @Override
            public void run() {
                PublishContentManager.getInstance().publishVideoContent(createContentBean, localVideoModel);
            }
        });
    }

    @Override
    public void publishImages(boolean joined, final CreateContentBean createContentBean, final List<PublishImageBean> images) {
        joinThen(joined, createContentBean.gid, new Runnable() {
            @Override
            public void run() {
                PublishContentManager.getInstance().publishImageContent(createContentBean, images);
            }
        });
    }

    /**
     * Runs publish at once for a member; otherwise joins the group and publishes when the join
     * succeeded. The join is not tied to the view, which closes as soon as the post is handed on.
     */
    private void joinThen(boolean joined, String gid, final Runnable publish) {
        if (joined) {
            publish.run();
            return;
        }
        ServiceGenerator.createHostService(GroupApi.class).joinGroup(gid)
                .subscribe(new APISubscriber<String>() {
                    @Override
                    public void onNext(String result) {
                        publish.run();
                    }

                    @Override
                    protected void onError(int code, String message, Throwable t) {
                        MasterLog.g(TAG, "join before publish failed with code : " + code + " | message : " + message);
                        ToastUtils.show("发布失败");
                        if (isViewAttached()) {
                            getView().showError(code, message);
                        }
                    }
                });
    }
}
