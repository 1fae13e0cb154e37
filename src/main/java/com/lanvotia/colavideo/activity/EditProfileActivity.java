/*
 * Fills a form from the stored user, uploads a picked avatar at once, then checks and sends the
 * edits. A tap on the avatar opens an image chooser, and its result reaches uploadAvatar through
 * onActivityResult. uploadAvatar reads the image, uploads it and keeps the returned URL in icon.
 * The save button runs save, which may call checkNickname before update. update posts the form
 * and, on success, copies the values into userInfo and UserStore and closes the screen. The
 * progress dialog is shared: save shows it, update shows it again, and a response or failure
 * dismisses it.
 */
package com.lanvotia.colavideo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.api.CommonApi;
import com.lanvotia.colavideo.api.UserApi;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.store.UserStore;
import com.lanvotia.colavideo.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import de.hdodenhof.circleimageview.CircleImageView;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the logged-in user's avatar, nickname, sex and description. A picked avatar is uploaded at
 * once; everything is sent together by the save button.
 */
public class EditProfileActivity extends BaseActivity {
    /**
     * Request code that ties the chooser's result in onActivityResult back to the avatar pick.
     */
    private static final int PICK_IMAGE = 1;
    @BindView(R.id.iv_avatar)
    CircleImageView ivAvatar;
    @BindView(R.id.et_nickname)
    EditText etNickname;
    @BindView(R.id.rb_male)
    RadioButton rbMale;
    @BindView(R.id.rb_female)
    RadioButton rbFemale;
    @BindView(R.id.et_description)
    EditText etDescription;
    /**
     * The stored user object. It is only changed in place after the server accepts a save.
     */
    private UserInfo userInfo;
    /**
     * Avatar URL to send on save. It starts as the stored icon and is replaced by each successful
     * upload, but it reaches userInfo only when update succeeds.
     */
    private String icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        ButterKnife.bind(this);
        // Requires a stored user; the next lines read its fields directly.
        userInfo = UserStore.getStore(this).getUserInfo();
        icon = userInfo.getIcon();
        etNickname.setText(userInfo.getNickname());
        // Sex is stored as "男" or "女". Any other value, null included, leaves both buttons
        // unchecked, and update then keeps the stored value.
        rbMale.setChecked("男".equals(userInfo.getSex()));
        rbFemale.setChecked("女".equals(userInfo.getSex()));
        etDescription.setText(userInfo.getDescription());
        showAvatar();
    }

    private void showAvatar() {
        // Picasso rejects an empty path, so an empty icon is turned into null, which shows only
        // the placeholder.
        Picasso.with(this).load(TextUtils.isEmpty(icon) ? null : icon).placeholder(R.drawable.avatar).into(ivAvatar);
    }

    @OnClick({R.id.iv_back, R.id.iv_avatar, R.id.btn_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_avatar:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "选择头像"), PICK_IMAGE);
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no URI, is ignored and the avatar is left unchanged.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadAvatar(data.getData());
        }
    }

    private void uploadAvatar(Uri uri) {
        byte[] bytes;
        try {
            // Reads the whole image into memory in 8 KB chunks. A read failure shows a toast and
            // returns before anything is uploaded.
            InputStream in = getContentResolver().openInputStream(uri);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                baos.write(buffer, 0, n);
            }
            in.close();
            bytes = baos.toByteArray();
        } catch (IOException e) {
            ToastUtils.s(this, "读取图片失败");
            return;
        }
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), bytes);
        // The part is named "image", and its file name is the current time in milliseconds plus
        // ".jpg", whatever the picked type is.
        MultipartBody.Part file = MultipartBody.Part.createFormData("image", System.currentTimeMillis() + ".jpg", requestFile);
        progressDialog.setMessage("正在上传");
        progressDialog.show();
        CommonApi.create(getContext()).uploadFile(file).enqueue(new Callback<Result<String[]>>() {
            @Override
            public void onResponse(Call<Result<String[]>> call, Response<Result<String[]>> response) {
                progressDialog.dismiss();
                if (response.isSuccessful() && response.body().success) {
                    // The first element of the returned array is taken as the new avatar URL. It
                    // is only kept locally until the user saves.
                    icon = response.body().data[0];
                    showAvatar();
                } else {
                    ToastUtils.s(getContext(), "上传失败");
                }
            }

            @Override
            public void onFailure(Call<Result<String[]>> call, Throwable t) {
                progressDialog.dismiss();
                ToastUtils.s(getContext(), "上传失败");
            }
        });
    }

    /**
     * A changed nickname must pass checkNickname first; an unchanged one is saved as it is.
     */
    private void save() {
        final String nickname = etNickname.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.s(this, "请输入昵称");
            return;
        }
        // An unchanged nickname skips the server check. update shows the progress dialog itself.
        if (nickname.equals(userInfo.getNickname())) {
            update(nickname);
            return;
        }
        progressDialog.setMessage("正在保存");
        progressDialog.show();
        UserApi.create(getContext()).checkNickname(nickname).enqueue(new Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                // On success the dialog stays up, because update reuses it for the save request.
                if (response.isSuccessful() && response.body().success) {
                    update(nickname);
                } else {
                    progressDialog.dismiss();
                    ToastUtils.s(getContext(), "该昵称已被使用");
                }
            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {
                progressDialog.dismiss();
                ToastUtils.s(getContext(), "保存失败");
            }
        });
    }

    private void update(final String nickname) {
        // A checked radio button wins. With neither checked, the stored sex is kept; if that is
        // null, the sex key is left out of the map.
        final String sex = rbMale.isChecked() ? "男" : rbFemale.isChecked() ? "女" : userInfo.getSex();
        final String description = etDescription.getText().toString();
        // Fields sent to updateUserInfo; id identifies the user being edited.
        Map<String, Object> map = new HashMap<>();
        map.put("id", userInfo.getId());
        map.put("nickname", nickname);
        map.put("description", description);
        if (sex != null) {
            map.put("sex", sex);
        }
        // A null icon is left out, so no avatar value is sent.
        if (icon != null) {
            map.put("icon", icon);
        }
        progressDialog.setMessage("正在保存");
        progressDialog.show();
        UserApi.create(getContext()).updateUserInfo(map).enqueue(new Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful() || !response.body().success) {
                    ToastUtils.s(getContext(), "保存失败");
                    return;
                }
                // The edits are copied into the shared userInfo and persisted only after the
                // server accepts them. A failed save leaves the stored profile, including an
                // uploaded icon, as it was.
                userInfo.setNickname(nickname);
                userInfo.setSex(sex);
                userInfo.setDescription(description);
                userInfo.setIcon(icon);
                UserStore.getStore(getContext()).updateUser(getContext(), userInfo);
                ToastUtils.s(getContext(), "保存成功");
                finish();
            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {
                progressDialog.dismiss();
                ToastUtils.s(getContext(), "保存失败");
            }
        });
    }
}
