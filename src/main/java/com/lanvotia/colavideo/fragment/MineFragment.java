/*
 * Shows the signed-in user's profile page (name, avatar, counters and shortcuts), or a login
 * prompt when UserStore holds no user. Each onResume first paints the cached user with setInfo.
 * getData then sends up to three Retrofit requests, whose callbacks refresh the stored user, fill
 * the counters and, for super users, show the count of posts awaiting review. As the custom
 * ScrollView scrolls, the avatar shrinks and slides toward the start edge; updateAvatarPosition
 * recomputes it from the scroll offset and the screen width captured in onViewCreated. Clicks on
 * the menu rows open other activities, most of them only after checkUser confirms a user is
 * stored.
 */
package com.lanvotia.colavideo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.Utils;
import com.lanvotia.colavideo.activity.AchieveActivity;
import com.lanvotia.colavideo.activity.EditProfileActivity;
import com.lanvotia.colavideo.activity.HistoryActivity;
import com.lanvotia.colavideo.activity.LoginActivity;
import com.lanvotia.colavideo.activity.MyCommentActivity;
import com.lanvotia.colavideo.activity.MyFollowActivity;
import com.lanvotia.colavideo.activity.MyUploadActivity;
import com.lanvotia.colavideo.activity.PostListActivity;
import com.lanvotia.colavideo.activity.ReviewListActivity;
import com.lanvotia.colavideo.activity.SettingsActivity;
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.model.PersonalInfo;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.lanvotia.colavideo.utils.ToastUtils;
import com.lanvotia.colavideo.view.ScrollView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MineFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    @BindView(R.id.iv_avatar_animate)
    CircleImageView ivAvatarAnimate;
    @BindView(R.id.sv)
    ScrollView sv;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tvName)
    TextView tvName;
    /**
     * Screen width in pixels. It is set in onViewCreated before the first updateAvatarPosition
     * call, which needs it to centre the avatar.
     */
    private int windowWidth;
    @BindView(R.id.tv_switch)
    TextView tvSwitch;
    @BindView(R.id.tv_get_collect)
    TextView tvGetCollect;
    @BindView(R.id.tv_get_play)
    TextView tvGetPlay;
    @BindView(R.id.tv_get_follow)
    TextView tvGetFollow;
    @BindView(R.id.tv_get_fans)
    TextView tvGetFans;
    @BindView(R.id.tv_follow)
    TextView tvFollow;
    @BindView(R.id.tv_upload)
    TextView tvUpload;
    @BindView(R.id.tv_download)
    TextView tvDownload;
    @BindView(R.id.tv_achievement)
    TextView tvAchievement;
    @BindView(R.id.tv_history)
    TextView tvHistory;
    @BindView(R.id.tv_comment)
    TextView tvComment;
    @BindView(R.id.tv_collection)
    TextView tvCollection;
    @BindView(R.id.tv_like)
    TextView tvLike;
    @BindView(R.id.ll_check_pending)
    LinearLayout llCheckPending;
    @BindView(R.id.tv_check_pending)
    TextView tvCheckPending;
    @BindView(R.id.divider_check_pending)
    View dividerCheckPending;
    private int animate_state = 0;

    public MineFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MineFragment.
     */
    public static MineFragment newInstance(String param1, String param2) {
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments set here survive fragment recreation and are read back in onCreate.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // The root starts out fitting system windows; onHiddenChanged switches this flag as the
        // fragment is hidden or shown.
        view.setFitsSystemWindows(true);
        // Binding after inflation points every @BindView field and the @OnClick handler into this
        // view.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getSize fills the point with the display's width and height in pixels; only the width is
        // kept.
        Point size = new Point();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getSize(size);
        windowWidth = size.x;

        // Places the avatar for the current offset once up front, because the listener below fires
        // only when the view actually scrolls.
        updateAvatarPosition();
        sv.setOnScrollListener(new ScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                updateAvatarPosition();
            }

            @Override
            public void onScrollStateChanged(int state) {
                // Scroll state changes are only logged; the avatar depends on the offset alone.
                Log.d("zzz", "" + state);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // setInfo runs first so the cached user appears at once, and getData replaces it when the
        // server answers. Both run on every resume, so coming back from login, logout or profile
        // editing refreshes the page.
        setInfo();
        getData();
    }

    private void setInfo() {
        // The review row is hidden first because setInfo runs repeatedly. Without this reset, a
        // row shown for an earlier super user would stay visible after logout or an account
        // switch.
        llCheckPending.setVisibility(View.GONE);
        dividerCheckPending.setVisibility(View.GONE);
        UserInfo userInfo = UserStore.getStore(getContext()).getUserInfo();
        if (userInfo != null) {
            // Only the exact string "Y" marks a super user; null or any other value leaves the
            // review row hidden.
            if ("Y".equals(userInfo.getIsSuperUser())) {
                llCheckPending.setVisibility(View.VISIBLE);
                dividerCheckPending.setVisibility(View.VISIBLE);
            }
            btnLogin.setVisibility(View.GONE);
            tvName.setVisibility(View.VISIBLE);
            tvName.setText(userInfo.getNickname());
            // Picasso shows the default avatar drawable while the user's icon loads.
            Picasso.with(getContext())
                    .load(userInfo.getIcon())
                    .placeholder(R.drawable.avatar)
                    .into(ivAvatarAnimate);
            // The tv_switch label depends on the login state; in both states a click on it opens
            // LoginActivity.
            tvSwitch.setText("切换账号");
        } else {
            btnLogin.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.GONE);
            // With no user, the drawable bounds come from the avatar view's current size, which is
            // zero before layout. Picasso then loads the same default resource into the view.
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.avatar);
            drawable.setBounds(0, 0, ivAvatarAnimate.getWidth(), ivAvatarAnimate.getHeight());
            ivAvatarAnimate.setImageDrawable(drawable);
            Picasso.with(getContext())
                    .load(R.drawable.avatar)
                    .into(ivAvatarAnimate);
            tvSwitch.setText("登录");
        }
    }

    private void getData() {
        // Declared final so the callbacks can read it. Nothing is requested when no user is
        // stored.
        final UserInfo userInfo = UserStore.getStore(getContext()).getUserInfo();
        if (userInfo != null) {
            // The requests are independent and may complete in any order.
            UserApi.create(getContext()).getUserInfo(userInfo.getId()).enqueue(new Callback<Result<UserInfo>>() {
                @Override
                public void onResponse(Call<Result<UserInfo>> call, Response<Result<UserInfo>> response) {
                    // Returns if the fragment was detached while the request ran, since getContext
                    // is then null and both the store and setInfo need it.
                    if (getContext() == null) return;
                    if (response.isSuccessful() && response.body().success) {
                        // The fresh user is saved before setInfo, because setInfo reads from the
                        // store and would otherwise show the old values.
                        UserStore.getStore(getContext()).updateUser(getContext(),response.body().data);
                        setInfo();
                    }
                }

                // Failures are ignored, which leaves the cached values on screen.
                @Override
                public void onFailure(Call<Result<UserInfo>> call, Throwable t) {

                }
            });
            UserApi.create(getContext()).getUserDetailInfo(userInfo.getId()).enqueue(new Callback<Result<PersonalInfo>>() {
                @Override
                public void onResponse(Call<Result<PersonalInfo>> call, Response<Result<PersonalInfo>> response) {
                    if (response.isSuccessful() && response.body().success) {
                        PersonalInfo personalInfo = response.body().data;
                        // Each count is passed through String.valueOf because setText with a bare
                        // int would treat it as a string resource id.
                        tvGetCollect.setText(String.valueOf(personalInfo.getCollectedNum()));
                        tvGetPlay.setText(String.valueOf(personalInfo.getVideoNum()));
                        tvGetFollow.setText(String.valueOf(personalInfo.getFollowNum()));
                        tvGetFans.setText(String.valueOf(personalInfo.getFansNum()));
                        tvFollow.setText(String.valueOf(personalInfo.getFollowNum()));
                        tvUpload.setText(String.valueOf(personalInfo.getPostNum()));
                        // The download counter is set to a fixed "0" and is not read from the
                        // response.
                        tvDownload.setText("0");
                        // Joins two counts into one line, each followed by its suffix; for
                        // example, 12 and 3 give "12赞 3播放".
                        tvAchievement.setText(personalInfo.getPraisedNum() + "赞 " + personalInfo.getVideoNum() + "播放");
                        tvHistory.setText(String.valueOf(personalInfo.getPlayNum()));
                        tvComment.setText(String.valueOf(personalInfo.getCommentNum()));
                        tvCollection.setText(String.valueOf(personalInfo.getCollectionNum()));
                        tvLike.setText(String.valueOf(personalInfo.getPraiseNum()));
                    }
                }

                @Override
                public void onFailure(Call<Result<PersonalInfo>> call, Throwable t) {

                }
            });
            // The review count is fetched only for super users, the same rule setInfo uses to show
            // its row.
            if ("Y".equals(userInfo.getIsSuperUser())) {
                PostApi.create(getContext()).reviewNum().enqueue(new Callback<Result<Integer>>() {
                    @Override
                    public void onResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                        if (response.isSuccessful() && response.body().success) {
                            tvCheckPending.setText(String.valueOf(response.body().data));
                        }
                    }

                    @Override
                    public void onFailure(Call<Result<Integer>> call, Throwable t) {

                    }
                });
            }
        }
    }

    /**
     * Maps the scroll offset to a factor percent, which is 1 at the top and falls linearly to 0
     * once the view has scrolled by h (40 via dp2px), clamped to that range. For example, with h =
     * 120 px, scrollY 30 gives 0.75. The factor scales the start margin, the top margin and the
     * extra width. The avatar thus goes from an 80 dp circle centred on screen (start margin plus
     * half its width equals half the screen, apart from rounding) to a 60 dp circle 15 dp from the
     * start edge with no top margin.
     */
    private void updateAvatarPosition() {
        int h = Utils.dp2px(getContext(), 40);
        float percent = (float) (h - sv.getScrollY()) / h;
        if (percent < 0) percent = 0;
        if (percent > 1) percent = 1;
        // The cast assumes the avatar's parent is a RelativeLayout. The params are edited in place
        // and set back so the view is laid out again.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivAvatarAnimate.getLayoutParams();
        // Integer division halves the free width: with W = 1080 px and 110 dp = 330 px, (1080 -
        // 330) / 2 = 375. That value is scaled by percent and offset by 15 dp.
        params.setMarginStart((int) (percent * ((windowWidth - Utils.dp2px(getContext(), 110)) / 2)) + Utils.dp2px(getContext(), 15));
        params.topMargin = (int) (percent * Utils.dp2px(getContext(), 40));
        params.width = (int) (percent * Utils.dp2px(getContext(), 20)) + Utils.dp2px(getContext(), 60);
        ivAvatarAnimate.setLayoutParams(params);
    }


    /**
     * requestApplyInsets needs API 20, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public void onHiddenChanged(boolean hidden) {
        // While hidden, the root stops fitting system windows, and requestApplyInsets dispatches
        // the insets again so the change applies at once. getView is null when the view has not
        // been created or has already been destroyed.
        if (getView() != null) {
            if (hidden) {
                getView().setFitsSystemWindows(false);
            } else {
                getView().setFitsSystemWindows(true);
            }
            getView().requestApplyInsets();
        }
        super.onHiddenChanged(hidden);
    }

    @OnClick({R.id.btn_login, R.id.ll_follow, R.id.ll_upload, R.id.ll_edit_profile, R.id.ll_achievement, R.id.ll_history,
            R.id.ll_collection, R.id.ll_comment, R.id.ll_like, R.id.ll_check_pending, R.id.iv_settings,
            R.id.iv_avatar_animate, R.id.tv_switch})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The login button and the settings icon open their screens directly, without
            // checkUser.
            case R.id.btn_login:
                startActivity(new Intent(getContext(), LoginActivity.class));
                break;
            case R.id.tv_switch:
                // Switching accounts opens the login screen through LoginActivity.start with GO_BACK.
                // The plain login button opens it directly instead.
                LoginActivity.start(getContext(), LoginActivity.GO_BACK);
                break;
            case R.id.iv_avatar_animate:
                // The avatar opens profile editing when a user is stored and login otherwise,
                // without the toast that checkUser shows.
                if (UserStore.getStore(getContext()).getUserInfo() == null) {
                    LoginActivity.start(getContext(), LoginActivity.GO_BACK);
                } else {
                    startActivity(new Intent(getContext(), EditProfileActivity.class));
                }
                break;
            case R.id.iv_settings:
                startActivity(new Intent(getContext(), SettingsActivity.class));
                break;
            case R.id.ll_achievement:
                if (checkUser()) {
                    startActivity(new Intent(getContext(), AchieveActivity.class));
                }
                break;
            case R.id.ll_check_pending:
                if (checkUser()) {
                    startActivity(new Intent(getContext(), ReviewListActivity.class));
                }
                break;
            // Collection and like both open PostListActivity and are told apart by the type and
            // title extras.
            case R.id.ll_collection:
                if (checkUser()) {
                    Intent intent = new Intent(getContext(), PostListActivity.class);
                    intent.putExtra("type", PostListActivity.TYPE_COLLECTION);
                    intent.putExtra("title", "我的收藏");
                    startActivity(intent);
                }
                break;
            case R.id.ll_comment:
                if (checkUser()) {
                    startActivity(new Intent(getContext(), MyCommentActivity.class));
                }
                break;
            case R.id.ll_follow:
                if (checkUser()) {
                    startActivity(new Intent(getContext(), MyFollowActivity.class));
                }
                break;
            case R.id.ll_history:
                if (checkUser()) {
                    startActivity(new Intent(getContext(), HistoryActivity.class));
                }
                break;
            case R.id.ll_like:
                if (checkUser()) {
                    Intent intent = new Intent(getContext(), PostListActivity.class);
                    intent.putExtra("type", PostListActivity.TYPE_LIKE);
                    intent.putExtra("title", "我的点赞");
                    startActivity(intent);
                }
                break;
            case R.id.ll_upload:
                if (checkUser()) {
                    startActivity(new Intent(getContext(), MyUploadActivity.class));
                }
                break;
        }
    }

    /**
     * Returns true when a user is stored. Otherwise it shows a toast, opens LoginActivity with
     * GO_BACK and returns false, so the caller must not start its target screen.
     */
    private boolean checkUser() {
        if (UserStore.getStore(getContext()).getUserInfo() == null) {
            ToastUtils.s(getContext(), "请先登录");
            LoginActivity.start(getContext(), LoginActivity.GO_BACK);
            return false;
        } else {
            return true;
        }
    }
}
