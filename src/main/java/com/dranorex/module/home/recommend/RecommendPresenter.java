/*
 * Drives the home recommendation screen: loadRecommendData fetches one combined RecommendBean and
 * chooses between the empty state and showRecommend, requestHeader chains into requestChatRoomMsg
 * to fill the header, and loadMoreFeed pages further feed items through the static ResultHandler,
 * which reports back via showFeed. A user-state listener is added in attachView and removed in
 * detachView, and while it is registered it reloads the recommendation on login and logout. Every
 * view call is guarded by isViewAttached except the showLoading call that starts
 * loadRecommendData. Two private builders assemble a fixed RecommendBean and feed list from
 * constants.
 */
package com.dranorex.module.home.recommend;

import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.base.mvp.MvpRxPresenter;
import com.evmeto.module.base.user.UserBox;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.sdk.user.callback.DefaultUserStateInterface;
import com.orhanobut.logger.MasterLog;
import com.dranorex.api.group.bean.ArticalInfoBean;
import com.dranorex.api.group.bean.GroupFeedBean;
import com.dranorex.api.group.bean.GroupItemBean;
import com.dranorex.api.group.bean.OwnerInfoBean;
import com.dranorex.api.group.bean.VideoInfoBean;
import com.dranorex.module.home.recommend.api.RecommendApi;
import com.dranorex.module.home.recommend.bean.ChatRoomItemBean;
import com.dranorex.module.home.recommend.bean.ChatRoomMessageItemBean;
import com.dranorex.module.home.recommend.bean.ChatSections;
import com.dranorex.module.home.recommend.bean.GroupListBean;
import com.dranorex.module.home.recommend.bean.RecommendBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecommendPresenter extends MvpRxPresenter<IRecommendContract.IView> implements IRecommendContract.IPresenter {
    private static final String TAG = "RecommendPresenter";
    /**
     * Kept in a field so that the exact instance passed to addStateListener in attachView is the
     * one removed in detachView.
     */
    DefaultUserStateInterface userStateInterface = new MyUserStateInterface();

    /**
     * Created on the first loadMoreFeed call and reused after that, while the other requests build
     * a new service on each call.
     */
    private RecommendApi recommendApi;

    @Override
    public void attachView(IRecommendContract.IView iView) {
        // Registering before super.attachView ties the login and logout reloads to the period
        // between attach and detach.
        UserKit.addStateListener(userStateInterface);
        super.attachView(iView);
    }

    @Override
    public void detachView(boolean retainInstance) {
        // Removed before super.detachView, so this presenter starts no further login or logout
        // reload once the view is gone.
        UserKit.removeStateListener(userStateInterface);
        super.detachView(retainInstance);
    }

    /**
     * showLoadingView is passed to the view before the request starts, and the login and logout
     * reloads pass false.
     */
    @Override
    public void loadRecommendData(boolean showLoadingView) {
        getView().showLoading(showLoadingView);
        ServiceGenerator.createHostService(RecommendApi.class)
                .getRecommend()
                .subscribe(new APISubscriber() {

                    @Override
                    public void onNext(Object s) {
                        handleRecommend((RecommendBean) s);
                    }

                    @Override
                    protected void onError(int i, String s, Throwable throwable) {
                        // A failed request only hides the loading view, and the content or empty
                        // state already on screen is left as it is.
                        if (isViewAttached()) {
                            getView().showLoading(false);
                        }
                    }

                    // Shows the empty state when the bean is null, when all three parts are null,
                    // or when chatRecRes is null, contentList is an empty list and groupList has
                    // both lists null or both lists empty. Any other shape goes to showRecommend.
                    // For example, chatRecRes null, contentList [] and groupList {myGroupList
                    // null, recGroupList []} matches neither group branch, so it is shown. The
                    // empty branches call only showEmpty(true).
                    public void handleRecommend(RecommendBean recommendBean) {
                        if (recommendBean == null) {
                            if (isViewAttached()) {
                                getView().showEmpty(true);
                            }
                        } else {
                            // contentList/groupList/chatRecRes都为空，则显示空GoneView
                            if (recommendBean.chatRecRes == null && recommendBean.contentList == null && recommendBean.groupList == null) {
                                if (isViewAttached()) {
                                    getView().showEmpty(true);
                                }
                            }
                            // groupList的myGrouplist/recGroupList都为空，则显示空GoneView
                            else if (recommendBean.chatRecRes == null && recommendBean.contentList != null && recommendBean.contentList.isEmpty()
                                    && recommendBean.groupList != null && recommendBean.groupList.myGroupList == null && recommendBean.groupList.recGroupList == null) {
                                if (isViewAttached()) {
                                    getView().showEmpty(true);
                                }
                            }
                            // groupList的myGrouplist/recGroupList都为空，则显示空GoneView
                            else if (recommendBean.chatRecRes == null && recommendBean.contentList != null && recommendBean.contentList.isEmpty()
                                    && recommendBean.groupList != null && recommendBean.groupList.myGroupList != null && recommendBean.groupList.myGroupList.isEmpty()
                                    && recommendBean.groupList.recGroupList != null && recommendBean.groupList.recGroupList.isEmpty()) {
                                if (isViewAttached()) {
                                    getView().showEmpty(true);
                                }
                            } else {
                                // Loading is hidden before the bean is handed over, so the view
                                // shows content and not the spinner.
                                if (isViewAttached()) {
                                    getView().showLoading(false);
                                    getView().showRecommend(recommendBean);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void requestHeader() {
        MasterLog.g(TAG, "requestHeader");
        ServiceGenerator.createHostService(RecommendApi.class)
                .getMyGroups()
                .subscribe(new APISubscriber() {
                    // Errors are ignored, so the header keeps whatever it showed before.
                    @Override
                    protected void onError(int errorCode, String reason, Throwable throwable) {

                    }

                    @Override
                    public void onNext(Object o) {
                        GroupListBean listBean = (GroupListBean) o;
                        handleHeader(listBean);
                    }

                    // recGroupList is checked first, so when both lists have items only the
                    // recommended groups are shown and no chat request is made. A null bean, or
                    // both lists null or empty, leaves the header unchanged.
                    public void handleHeader(GroupListBean groupListBean) {
                        if (groupListBean != null) {
                            // 未加入任何圈，获取推荐圈信息，数据不为空，更新顶部
                            if (groupListBean.recGroupList != null && !groupListBean.recGroupList.isEmpty()) {
                                if (isViewAttached()) {
                                    MasterLog.g(TAG, "updateHeader for requestHeader");
                                    // null stands in the chat slot because a user with no joined
                                    // group gets no chat request.
                                    getView().updateHeader(groupListBean, null);
                                }
                            }
                            // 已加入圈，获取聊天信息
                            else if (groupListBean.myGroupList != null && !groupListBean.myGroupList.isEmpty()) {
                                // For joined groups the header is updated only after the chat
                                // request succeeds, with this same groupListBean.
                                requestChatRoomMsg(groupListBean);
                            }
                        }
                    }
                });
    }

    /**
     * 第三个接口，获取聊天消息
     */
    @Override
    public void requestChatRoomMsg(GroupListBean groupListBean) {
        // groupListBean is captured by the subscriber below and handed unchanged to updateHeader
        // along with the chat result.
        MasterLog.g(TAG, "requestChatRoomMsg");
        ServiceGenerator.createHostService(RecommendApi.class)
                .getChatRecommend()
                .subscribe(new APISubscriber() {
                    // When this fails, updateHeader is never called, so the joined groups from
                    // requestHeader are not shown either.
                    @Override
                    protected void onError(int errorCode, String reason, Throwable throwable) {

                    }

                    @Override
                    public void onNext(Object s) {
                        ChatRoomItemBean bean = (ChatRoomItemBean) s;
                        handleChatRoomMsg(bean);
                    }

                    public void handleChatRoomMsg(ChatRoomItemBean chatInfoBean) {
                        if (isViewAttached()) {
                            MasterLog.g(TAG, "updateHeader for requestChatRoomMsg");
                            /**
                             * 调用两个接口成功后更新UI
                             */
                            getView().updateHeader(groupListBean, chatInfoBean);
                        }
                    }
                });
    }

    /**
     * Builds 3000 feed items in a repeating pattern of three. Index i with i % 3 == 0 is
     * contentType "2" with videoInfo, and the others are "1" with articleInfo whose viewNum is i*3
     * as text. The group name and owner nickname get i appended. For example, i = 4 gives mode 1,
     * contentType "1" and viewNum "12".
     */
    private List<GroupFeedBean> createMockFeedList() {
        List<GroupFeedBean> beanList = new ArrayList<>();

        for (int i = 0; i<3000; i++) {
            int mode = i % 3;
            GroupFeedBean bean = new GroupFeedBean();
            if (mode == 0) {
                bean.contentType = "2";
            } else {
                bean.contentType = "1";
            }
            beanList.add(bean);

            GroupItemBean groupItemBean = new GroupItemBean();
            groupItemBean.name = "香港电影爱好者" + i;
            bean.groupInfo = groupItemBean;

            OwnerInfoBean bean1 = new OwnerInfoBean();
            bean1.nickname = "河蟹弹头" + i;
            bean.ownerInfo = bean1;

            if (mode != 0) {
                ArticalInfoBean bean2 = new ArticalInfoBean();
                bean2.viewNum = i*3 + "";
                bean.articleInfo = bean2;
            }

            if (mode == 0) {
                VideoInfoBean bean3 = new VideoInfoBean();
                bean3.streamUrl = "http://vfx.mtime.cn/Video/2019/03/18/mp4/190318214226685784.mp4";
                bean.videoInfo = bean3;
            }

            // groupJoined flips every three items: i 0–2 give "0", 3–5 give "1", 6–8 give "0"
            // again. This line relies on groupInfo being set above.
            bean.groupInfo.groupJoined = (i/3)%2 + "";
        }
        return beanList;
    }

    /**
     * Assembles a RecommendBean with all three parts filled: six groups, one chat room with nine
     * message entries, and the 3000-item feed from createMockFeedList.
     */
    private RecommendBean createMockRecommendBean() {

        RecommendBean recommendBean = new RecommendBean();
        /**
         * groupList
         */
        List<GroupItemBean> mGroupsData = new ArrayList<>();
        GroupItemBean bean = new GroupItemBean();
        bean.level = "14";
        bean.name = "电竞圈";
        bean.bg = "http://203.0.113.34:8080/3.jpeg";
        bean.num = "999";
        bean.desc = "电竞圈归属";

        GroupItemBean bean1 = new GroupItemBean();
        bean1.level = "11";
        bean1.name = "二次元圈";
        bean1.bg = "http://203.0.113.34:8080/4.jpeg";
        bean1.num = "378";
        bean1.desc = "#二次元归属";

        GroupItemBean bean6 = new GroupItemBean();
        bean6.level = "9";
        bean6.name = "美食圈";
        bean6.bg = "http://203.0.113.34:8080/5.jpeg";
        bean6.num = "6";
        bean6.desc = "美食圈归属";

        GroupItemBean bean2 = new GroupItemBean();
        bean2.level = "8";
        bean2.name = "星座圈";
        bean2.bg = "http://203.0.113.34:8080/3.jpeg";
        bean2.num = "5";
        bean2.desc = "星座圈归属";

        GroupItemBean bean3 = new GroupItemBean();
        bean3.level = "3";
        bean3.name = "DOTA";
        bean3.bg = "http://203.0.113.34:8080/4.jpeg";
        bean3.num = "2";
        bean3.desc = "DOTA讨论";

        GroupItemBean bean4 = new GroupItemBean();
        bean4.level = "2";
        bean4.name = "LOL";
        bean4.bg = "http://203.0.113.34:8080/5.jpeg";
        bean4.num = "1";
        bean4.desc = "LOL热议";

        mGroupsData.add(bean);
        mGroupsData.add(bean1);
        mGroupsData.add(bean6);
        mGroupsData.add(bean2);
        mGroupsData.add(bean3);
        mGroupsData.add(bean4);

        GroupListBean groupListBean = new GroupListBean();
        // The same six groups go into myGroupList when logged in and into recGroupList otherwise,
        // and the other list stays null. handleHeader then picks the chat path or the recommended
        // path.
        if (UserBox.getUserInfoApi().isLogin()) {
            groupListBean.recGroupList = null;
            groupListBean.myGroupList = mGroupsData;
        } else {
            groupListBean.recGroupList = mGroupsData;
            groupListBean.myGroupList = null;
        }


        recommendBean.groupList = groupListBean;

        /**
         * chatRecRes
         */
        ChatRoomItemBean chatRoomItemBean = new ChatRoomItemBean();
        // With a null groupInfoVo, the chat part carries messages only.
        chatRoomItemBean.groupInfoVo = null;

        List<ChatRoomMessageItemBean> mchatsData = new ArrayList<>();

        ChatRoomMessageItemBean itemBean = new ChatRoomMessageItemBean();
        List<ChatSections> sections = new ArrayList<>();
        ChatSections mSections = new ChatSections();
        mSections.content = "11111111";
        sections.add(mSections);

        itemBean.fromIonic = "";
        itemBean.sections = sections;

        ChatRoomMessageItemBean itemBean1 = new ChatRoomMessageItemBean();
        List<ChatSections> sections1 = new ArrayList<>();
        ChatSections mSections1 = new ChatSections();
        mSections1.content = "2222222";
        sections1.add(mSections1);

        itemBean1.fromIonic = "";
        itemBean1.sections = sections1;

        ChatRoomMessageItemBean itemBean2 = new ChatRoomMessageItemBean();
        List<ChatSections> sections2 = new ArrayList<>();
        ChatSections mSections2 = new ChatSections();
        mSections2.content = "33333333";
        sections2.add(mSections2);

        itemBean2.fromIonic = "";
        itemBean2.sections = sections2;
        ChatRoomMessageItemBean itemBean3 = new ChatRoomMessageItemBean();
        List<ChatSections> sections3 = new ArrayList<>();
        ChatSections mSections3 = new ChatSections();
        mSections3.content = "44444444";
        sections3.add(mSections3);

        itemBean3.fromIonic = "";
        itemBean3.sections = sections3;
        ChatRoomMessageItemBean itemBean4 = new ChatRoomMessageItemBean();
        List<ChatSections> sections4 = new ArrayList<>();
        ChatSections mSections4 = new ChatSections();
        mSections4.content = "5555555";
        sections4.add(mSections4);

        itemBean4.fromIonic = "";
        itemBean4.sections = sections4;
        ChatRoomMessageItemBean itemBean5 = new ChatRoomMessageItemBean();
        List<ChatSections> sections5 = new ArrayList<>();
        ChatSections mSections5 = new ChatSections();
        mSections5.content = "66666666";
        sections5.add(mSections5);

        itemBean5.fromIonic = "";
        itemBean5.sections = sections5;
        ChatRoomMessageItemBean itemBean6 = new ChatRoomMessageItemBean();
        List<ChatSections> sections6 = new ArrayList<>();
        ChatSections mSections6 = new ChatSections();
        mSections6.content = "7777777777";
        sections6.add(mSections6);

        itemBean6.fromIonic = "";
        itemBean6.sections = sections6;
        ChatRoomMessageItemBean itemBean7 = new ChatRoomMessageItemBean();
        List<ChatSections> sections7 = new ArrayList<>();
        ChatSections mSections7 = new ChatSections();
        mSections7.content = "8888888888";
        sections7.add(mSections7);

        itemBean7.fromIonic = "";
        itemBean7.sections = sections7;
        ChatRoomMessageItemBean itemBean8 = new ChatRoomMessageItemBean();
        List<ChatSections> sections8 = new ArrayList<>();
        ChatSections mSections8 = new ChatSections();
        mSections8.content = "9999999999";
        sections8.add(mSections8);

        itemBean8.fromIonic = "";
        itemBean8.sections = sections8;

        // Some message objects are added more than once, so the list holds nine references to
        // fewer distinct beans, and editing one changes each position that refers to it.
        mchatsData.add(itemBean);
        mchatsData.add(itemBean8);
        mchatsData.add(itemBean2);
        mchatsData.add(itemBean3);
        mchatsData.add(itemBean4);
        mchatsData.add(itemBean5);
        mchatsData.add(itemBean6);
        mchatsData.add(itemBean8);
        mchatsData.add(itemBean8);

        chatRoomItemBean.messages = mchatsData;

        recommendBean.chatRecRes = chatRoomItemBean;


        /**
         * contentList
         */
        List<GroupFeedBean> groupFeedBeans = createMockFeedList();
        recommendBean.contentList = groupFeedBeans;

        return recommendBean;
    }

    /**
     * Holds the presenter through a WeakReference, so a pending request does not keep the
     * presenter reachable. Once it is collected, results are dropped. requestType selects how
     * deliverResult routes the response.
     */
    private static class ResultHandler<T> extends APISubscriber<T> {
        WeakReference<RecommendPresenter> presenterRef;
        private int requestType;

        ResultHandler(RecommendPresenter presenter, int requestType) {
            presenterRef = new WeakReference<>(presenter);
            this.requestType = requestType;
        }

        @Override
        public void onNext(T response) {
            deliverResult(response);
        }

        @Override
        protected void onError(int errCode, String errMsg, Throwable throwable) {
            // The toast is a debug-only message. Passing null on afterwards means the view still
            // gets a showMoreFeed call when loading more fails.
            ToastUtils.showDebugOnly(String.format("请求feed流更多数据错误，errCode：%d,errMsg:%s", errCode, errMsg));
            deliverResult(null);
        }

        private void deliverResult(T res) {
            if (presenterRef.get() != null) {
                // Only type 1, the feed page, is routed. Any other type is dropped without a
                // callback.
                if (requestType == 1) {
                    // The unchecked cast assumes that type 1 is only used with a call whose
                    // response is a List<GroupFeedBean>, as loadMoreFeed sets up.
                    presenterRef.get().showFeed(res == null ? null : (List<GroupFeedBean>) res);
                }
            }
        }
    }

    @Override
    public void loadMoreFeed(String lastId) {

        // Lazy creation means the service is built once per presenter and reused for later pages.
        if (recommendApi == null) {
            recommendApi = ServiceGenerator.createHostService(RecommendApi.class);
        }

        if (recommendApi != null) {
            // lastId marks where the next page starts. The result and any failure both reach
            // showFeed through ResultHandler type 1.
            recommendApi.getNewsRecommend("20", lastId, 1).subscribe(new ResultHandler<>(this, 1));
        } else {
            StepLog.log(TAG, "ServiceGenerator generateHostService RecommendApi error");
            ToastUtils.showDebugOnly("内部错误：ServiceGenerator generateHostService RecommendApi error");
        }
    }

    private void showFeed(List<GroupFeedBean> bean) {
        // Called only from ResultHandler. The list can be null, which includes the failure case.
        // The result is dropped when no view is attached.
        if (isViewAttached()) {
            getView().showMoreFeed(bean);
        }
    }

    /**
     * Reloads the recommendation after the user logs in or logs out, so the content matches the
     * new user state. The super calls keep the base listener behaviour.
     */
    private class MyUserStateInterface extends DefaultUserStateInterface {
        @Override
        public void onLogin() {
            super.onLogin();

            // false keeps the full-screen loading view hidden during this background reload.
            loadRecommendData(false);
        }

        @Override
        public void onLogout() {
            super.onLogout();

            loadRecommendData(false);
        }
    }
}
