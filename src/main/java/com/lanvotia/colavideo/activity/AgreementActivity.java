package com.lanvotia.colavideo.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvotia.colavideo.R;

import org.json.JSONObject;

/**
 * The user agreement. Its text is the "agreement" key of the server strings that App saves.
 */
public class AgreementActivity extends BaseActivity {
    @BindView(R.id.tv_content)
    TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        ButterKnife.bind(this);
        // A missing value, missing key or bad JSON leaves the layout's text.
        SharedPreferences sp = getApplicationContext().getSharedPreferences(getPackageName(), MODE_PRIVATE);
        try {
            JSONObject jsonObject = new JSONObject(sp.getString("strings", ""));
            String agreement = jsonObject.getString("agreement");
            if (!TextUtils.isEmpty(agreement)) {
                tvContent.setText(agreement);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
