/*
 * Lets the user paste text holding a video link, extracts the first URL from it and asks the
 * server to parse it. On success the URL and the returned details are handed to PublishActivity. A
 * hint text for the screen comes from a JSON string cached in the app's private shared preferences
 * and is read once in onCreate. A progress dialog covers the parse request and is dismissed in
 * both callbacks.
 */
package com.lanvotia.colavideo.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.lanvotia.colavideo.R;
import com.lanvotia.colavideo.api.PostApi;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.utils.ToastUtils;
import com.lanvotia.colavideo.view.CircleProgress;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParseLinkActivity extends BaseActivity {
    @BindView(R.id.et_link)
    EditText etLink;
    @BindView(R.id.iv_clear)
    ImageView ivClear;
    @BindView(R.id.progress)
    CircleProgress progress;
    @BindView(R.id.ll_btn)
    LinearLayout llBtn;
    @BindView(R.id.tv_desc)
    TextView tvDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parse_link);
        ButterKnife.bind(this);
        // The preferences file is named after the package. If the "strings" entry is absent or is
        // not a JSON object with a "parse" string, the constructor or getString throws, the catch
        // logs it and the layout's own description stays. An empty value also keeps it.
        SharedPreferences sp = getApplicationContext().getSharedPreferences(getPackageName(), MODE_PRIVATE);
        try {
            JSONObject jsonObject = new JSONObject(sp.getString("strings", ""));
            String desc = jsonObject.getString("parse");
            if (!TextUtils.isEmpty(desc)) {
                tvDesc.setText(desc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.btn_add, R.id.iv_clear, R.id.iv_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                String link = etLink.getText().toString();

                // take the first URL found in the input
                String regex = "[a-zA-Z]+://[^\\s]*";
                // A match is letters, then "://", then every character up to the first whitespace,
                // so words pasted before or after the link are dropped.
                final Pattern pattern = Pattern.compile(regex);
                final Matcher matcher = pattern.matcher(link);

                if (!matcher.find()) {
                    ToastUtils.s(this, "请输入正确的网址");
                    break;
                }
                // group(0) is the whole match, so only this first URL is sent and passed on, even
                // if more follow.
                final String url = matcher.group(0);

                progressDialog.setMessage("正在解析，请稍候");
                progressDialog.show();
                PostApi.create(getContext())
                        .parse(url)
                        .enqueue(new Callback<Result<Map<String, String>>>() {
                            @Override
                            public void onResponse(Call<Result<Map<String, String>>> call, Response<Result<Map<String, String>>> response) {
                                progressDialog.dismiss();
                                // The "src", "cover" and "title" values of the response map go to
                                // PublishActivity with the extracted URL; a key the server leaves
                                // out arrives there as null.
                                if (response.isSuccessful() && response.body().success) {
                                    progressDialog.dismiss();
                                    PublishActivity.startParse(getContext(), url, response.body().data.get("src"), response.body().data.get("cover"), response.body().data.get("title"));
                                } else {
                                    ToastUtils.s(getContext(), "解析失败，请稍后再试");
                                }
                            }

                            @Override
                            public void onFailure(Call<Result<Map<String, String>>> call, Throwable t) {
                                progressDialog.dismiss();
                                ToastUtils.s(getContext(), "解析失败，请稍后再试");
                            }
                        });
                break;
            case R.id.iv_clear:
                etLink.setText("");
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }

    /**
     * Runs after every edit, including the clear tap, so the clear icon hides as soon as the field
     * is empty.
     */
    @OnTextChanged(callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED, value = R.id.et_link)
    void onTextChanged(Editable url) {
        if (url.length() > 0) {
            ivClear.setVisibility(View.VISIBLE);
        } else {
            ivClear.setVisibility(View.GONE);
        }
    }
}
