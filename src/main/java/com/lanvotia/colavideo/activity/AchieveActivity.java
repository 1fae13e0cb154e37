/*
 * Shows the stored user's collected, comment, like and video counts. onCreate inflates the layout,
 * binds views, then init lays the window out fullscreen and asks the server for the user's
 * details. A successful reply fills the four text views, and the back button finishes the
 * activity.
 */
package com.lanvotia.colavideo.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.model.PersonalInfo;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AchieveActivity extends AppCompatActivity {

    @BindView(R.id.tvLikeNum)
    TextView tvLikeNum;
    @BindView(R.id.tvPlayNum)
    TextView tvPlayNum;
    @BindView(R.id.tvCollectNum)
    TextView tvCollectNum;
    @BindView(R.id.tvCommentNum)
    TextView tvCommentNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achieve);
        // Binding must follow setContentView so the views exist, and it must come before init,
        // whose callback writes to them.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets content draw behind the status bar, applied only on N and above as the check
            // allows.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        getData();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    private void getData() {
        // The request needs a stored user, whose id comes from UserStore.
        UserInfo userInfo = UserStore.getStore(this).getUserInfo();
        UserApi.create(AchieveActivity.this).getUserDetailInfo(userInfo.getId())
                .enqueue(new Callback<Result<PersonalInfo>>() {
                    @Override
                    public void onResponse(Call<Result<PersonalInfo>> call, Response<Result<PersonalInfo>> response) {
                        // Views change only when HTTP succeeds and the body's success flag is set;
                        // otherwise they keep the layout's text. Retrofit runs this on the main
                        // thread on Android, so the views are set directly. tvPlayNum shows
                        // getVideoNum().
                        if (response.isSuccessful() && response.body().success) {
                            tvCollectNum.setText(String.valueOf(response.body().data.getCollectedNum()));
                            tvCommentNum.setText(String.valueOf(response.body().data.getCommentNum()));
                            tvLikeNum.setText(String.valueOf(response.body().data.getPraisedNum()));
                            tvPlayNum.setText(String.valueOf(response.body().data.getVideoNum()));
                        }
                    }

                    @Override
                    public void onFailure(Call<Result<PersonalInfo>> call, Throwable t) {

                    }
                });
    }

}
