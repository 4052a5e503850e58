/*
 * Builds the home page: a two-page pager holding a recommend page and the square page under a
 * sliding tab strip, an avatar that opens login or the personal React screen, and a settings entry
 * supplied by another module. It also starts loading the square React bundle early. A user-state
 * listener is registered in onCreate and removed in onDestroy, and it reloads the avatar on login.
 * If the fragment is not resumed at that moment, the listener sets needsAvatarRefresh, and
 * onResume acts on that flag.
 */
package com.dranorex.module.home.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalroro.tribe.module.setting.api.IModuleSettingProvider;
import com.evmeto.lib.DYFlycoTabLayout.SlidingTabLayout;
import com.evmeto.lib.DYFlycoTabLayout.listener.OnTabSelectListener;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.lib.utils.DYStatusBarUtil;
import com.evmeto.module.base.SoraFragment;
import com.evmeto.module.home.R;
import com.evmeto.module.rn.DYReactApplication;
import com.evmeto.module.rn.helper.DYRnActivityHelper;
import com.evmeto.module.rn.middles.DYReactHost;
import com.evmeto.module.rn.update.DYBundle;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.sdk.user.bean.UserInfo;
import com.evmeto.sdk.user.callback.DefaultUserStateInterface;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dranorex.module.home.activity.DebugSetActivity;
import com.dranorex.module.home.activity.RnLoginActivity;
import com.dranorex.module.home.recommend.RecommendFragment;
import com.dranorex.module.home.square.SquareFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * HomeFragment: view pager,usercenter
 *
 */
public class HomeFragment extends SoraFragment {

    /**
     * Both fields are assigned in onViewCreated, and the user-state listener later writes avatars
     * into headImageView.
     */
    DYImageView headImageView;
    RelativeLayout msgCenterEntry;

    //The flag for the avatar may be updated next time it appears
    private boolean needsAvatarRefresh;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The top padding equals the status bar height, which keeps the content below the status
        // bar.
        view.setPadding(0, DYStatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
        final ViewPager pager = view.findViewById(R.id.home_viewpager);
        headImageView = view.findViewById(R.id.home_head_image_view);
        msgCenterEntry = view.findViewById(R.id.msg_center_entry);
        final SlidingTabLayout tabLayout = view.findViewById(R.id.home_sliding_tab_layout);

        List<Fragment> fragments = new ArrayList<>();
        //First: recommend, Second: square
        fragments.add(RecommendFragment.newInstance());
        fragments.add(SquareFragment.newInstance());
        // Using the child fragment manager ties the page fragments to this fragment's lifecycle.
        pager.setAdapter(new HomePagerAdapter(getChildFragmentManager(), fragments));

        tabLayout.setViewPager(pager);
        tabLayout.setTextBold(2);
        // Page 0 is the pager's initial item, so its title starts large (25) and the other title
        // starts small (18).
        tabLayout.getTitleView(0).setTextSize(25);
        tabLayout.getTitleView(1).setTextSize(18);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                tabLayout.getTitleView(position).setTextSize(25);
                // 1 - position picks the other tab, which works only with exactly two pages. For
                // example, selecting 1 enlarges title 1 and shrinks title 0.
                tabLayout.getTitleView(1 - position).setTextSize(18);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out user goes to the React login activity, and a logged-in user opens
                // the personal React screen with empty extras.
                if (!UserInfoManger.getInstance().isLoggedIn()) {
                    RnLoginActivity.start(getActivity());
                }else {
                    DYRnActivityHelper.openReactScreenWithBundle(
                            getActivity(), "DYRNPersonal", "Personal", new Bundle());
                }
            }
        });
        // The long-press shortcut to the debug settings activity is attached only when
        // DYEnvConfig.DEBUG is set.
        if (DYEnvConfig.DEBUG) {
            headImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Intent intent = new Intent(getActivity(), DebugSetActivity.class);
                    getActivity().startActivity(intent);
                    return true;
                }
            });
        }

        // The initial avatar comes from the stored user info, and later changes arrive through the
        // user-state listener.
        if (UserInfoManger.getInstance().isLoggedIn()) {
            DYImageLoader.getInstance().loadUrl(getContext(), headImageView, UserInfoManger.getInstance().getAvatar());
        }

        preloadSquareBundle();
        addSettingEntry();
    }

    /**
     * Adds the setting module's entry view to the message center area
     */
    private void addSettingEntry() {
        IModuleSettingProvider provider = DYRouter.getInstance().navigation(IModuleSettingProvider.class);
        if (provider != null) {
            View view = provider.getSettingView(getActivity());
            if (view != null) {
                msgCenterEntry.addView(view);
            }
        }
    }

    private void preloadSquareBundle() {
        DYReactHost host = DYReactApplication.getInstance().getReactHost();
        // The module name matches RNSquareFragment.MODULE_NAME. Starting the load here, with no
        // listener, begins it before the square tab attaches its view.
        DYBundle bundle = host.findBundle("DYRNTribeHome.HomeSquare");
        if(!host.prepareBundle(bundle)){
            host.loadBundle(bundle, null);
        }
    }

    /**
     * It is created in onCreate, so it already exists when the view is built and outlives view
     * recreation.
     */
    MyUserStateInterface userStateListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userStateListener = new MyUserStateInterface();
        UserKit.addStateListener(userStateListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after calling refreshAvatar. If that call sets the flag again (for
        // example, with no user info yet), the retry is dropped instead of repeating on every
        // resume.
        if (userStateListener != null && needsAvatarRefresh) {
            userStateListener.refreshAvatar();
            needsAvatarRefresh = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserKit.removeStateListener(userStateListener);
    }

    @Override
    protected String getPageName() {
        return null;
    }

    /**
     * It is an inner, non-static class so it can reach the fragment's avatar view, its resumed
     * state and the needsAvatarRefresh flag.
     */
    class MyUserStateInterface extends DefaultUserStateInterface {
        private UserInfo userInfo;

        @Override
        public void onLogout() {
            // Clearing the flag keeps a pending refresh from loading the previous user's avatar on
            // the next resume.
            this.userInfo = null;
            needsAvatarRefresh = false;
            DYImageLoader.getInstance().loadUrl(getContext(), headImageView, "");
        }

        @Override
        public void onLogin(UserInfo info) {
            // The user info is stored so that a refresh deferred to onResume can still load this
            // avatar.
            this.userInfo = info;
            refreshAvatar();
        }

        public void refreshAvatar() {
            // The avatar loads only while the fragment is resumed, and otherwise the load is
            // deferred. Example: a login while another activity is on top sets the flag, and
            // returning to this screen then triggers the load.
            if (isResumed() && userInfo != null) {
                loadAvatar(headImageView, userInfo.avatar);
            } else {
                needsAvatarRefresh = true;
            }
        }

        private void loadAvatar(DYImageView view, String url) {
            // Forcing static decoding makes an animated avatar show as a still image.
            ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder()
                    .setForceStaticImage(true)
                    .setDecodePreviewFrame(true)
                    .build();
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setImageDecodeOptions(decodeOptions)
                    .build();
            // Passing the current controller as the old one lets Fresco reuse it instead of
            // building a new one for each reload.
            view.setController(Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(view.getController())
                    .build());
        }
    }

}
