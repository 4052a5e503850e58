/*
 * Declares the MVP contract for publishing. The presenter publishes text, a video or a list of
 * images, and each media call takes an anonymity flag and a CreateContentBean. The view receives
 * either a joined-status result or an error code with its message.
 */
package com.evmeto.tribe.module.publish.contract;

import com.evmeto.module.base.mvp.MvpPresenter;
import com.evmeto.module.base.mvp.MvpView;
import com.evmeto.tribe.module.publish.bean.LocalVideoModel;
import com.evmeto.tribe.module.publish.model.CreateContentBean;
import com.evmeto.tribe.module.publish.model.PublishImageBean;
import com.dranorex.api.group.bean.JoinedStatusBean;

import java.util.List;

public interface PublishContract {
    interface IView extends MvpView {
        void showJoinedStatus(JoinedStatusBean joinedStatusBean);
        void showError(int code, String errorMsg);
    }

    interface IPresenter extends MvpPresenter<IView> {
        void publishText(String text);

        void publishVideo(boolean isAnonymous, CreateContentBean createContentBean, LocalVideoModel localVideoModel);

        void publishImages(boolean isAnonymous, CreateContentBean createContentBean, List<PublishImageBean> imagePathStrList);
    }
}
