/*
 * Language picker screen with four buttons. Each button picks a language code, stores it under the
 * "lan" preference and applies it to the app resources, then restarts the app at HomeActivity so
 * every screen is rebuilt in the new language. setUI runs once at creation: it reads the current
 * code from getLanguage and marks the matching button with its selected image, while the other
 * three get their _un images. The back button returns through backAction, and onResume restarts
 * the background video.
 */
package com.zalvaro.racersmartroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Locale;

public class Menu5Activity extends BaseActivity implements View.OnClickListener {

    private VideoView videoView;
    private TextView tvTitle;
    private Button btnBack;
    private Button btnTai;
    private Button btnEnglish;
    private Button btnChinese;
    private Button btnChineseF;

    private TextView tvTai;
    private TextView tvEnglish;
    private TextView tvChinese;
    private TextView tvChineseF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu5);
        initView();
        initListener();
        setUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initBGVideo(videoView);
    }

    private void initView(){
        videoView = (VideoView)findViewById(R.id.videoView);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setTypeface(typeFaceSemiBold);
        btnBack = (Button)findViewById(R.id.btnBack);

        btnTai = (Button)findViewById(R.id.btnTai);
        btnEnglish = (Button)findViewById(R.id.btnEnglish);
        btnChinese = (Button)findViewById(R.id.btnChinese);
        btnChineseF = (Button)findViewById(R.id.btnChineseF);

        tvTai = (TextView)findViewById(R.id.tvTai);
        tvTai.setTypeface(typeFaceMedium);
        tvEnglish = (TextView)findViewById(R.id.tvEnglish);
        tvEnglish.setTypeface(typeFaceMedium);
        tvChinese = (TextView)findViewById(R.id.tvChinese);
        tvChinese.setTypeface(typeFaceMedium);
        tvChineseF = (TextView)findViewById(R.id.tvChineseF);
        tvChineseF.setTypeface(typeFaceMedium);

    }

    private void initListener(){
        btnBack.setOnClickListener(this);
        btnTai.setOnClickListener(this);
        btnEnglish.setOnClickListener(this);
        btnChinese.setOnClickListener(this);
        btnChineseF.setOnClickListener(this);
    }

    private void setUI(){
        // The codes compared here are the ones onClick stores: th, en and zh-rTW. The code zh
        // falls to the final branch, and so does any other value, so an unknown code shows
        // btnChinese as chosen.
        String lan = getLanguage();
        if (lan.equals("th")){
            btnTai.setBackground(getDrawable(R.drawable.tai));
            btnEnglish.setBackground(getDrawable(R.drawable.english_un));
            btnChinese.setBackground(getDrawable(R.drawable.chinese_un));
            btnChineseF.setBackground(getDrawable(R.drawable.chinese_un));

        }else if(lan.equals("en")){
            btnTai.setBackground(getDrawable(R.drawable.tai_un));
            btnEnglish.setBackground(getDrawable(R.drawable.english));
            btnChinese.setBackground(getDrawable(R.drawable.chinese_un));
            btnChineseF.setBackground(getDrawable(R.drawable.chinese_un));

        }else if(lan.equals("zh-rTW")){
            btnTai.setBackground(getDrawable(R.drawable.tai_un));
            btnEnglish.setBackground(getDrawable(R.drawable.english_un));
            btnChinese.setBackground(getDrawable(R.drawable.chinese_un));
            btnChineseF.setBackground(getDrawable(R.drawable.chinese));
        }else{
            btnTai.setBackground(getDrawable(R.drawable.tai_un));
            btnEnglish.setBackground(getDrawable(R.drawable.english_un));
            btnChinese.setBackground(getDrawable(R.drawable.chinese));
            btnChineseF.setBackground(getDrawable(R.drawable.chinese_un));
        }
    }

    private void updateLanguage(String lan) {
        Locale locale;
        // zh-rTW is an Android resource-folder qualifier, not a language code, so it is mapped to
        // Locale.TAIWAN, which is zh with region TW. Every other code becomes a language-only
        // Locale; for example, en gives new Locale("en").
        if (lan.equals("zh-rTW")) {
            locale = Locale.TAIWAN;
        } else {
            locale = new Locale(lan);
        }
        // config, res and dm are inherited. updateConfiguration makes later lookups through res
        // use the new locale.
        config.setLocale(locale);
        res.updateConfiguration(config, dm);
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK drops every activity in the task. No screen still
        // showing the old language stays on the back stack, and HomeActivity starts as the only
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnTai:
                // The preference is written before the locale is applied, so the stored code and
                // the applied one match. For example, tapping btnChineseF stores zh-rTW and
                // applies Locale.TAIWAN.
                putSharedPreferences("lan", "th");
                updateLanguage("th");
                break;
            case R.id.btnEnglish:
                putSharedPreferences("lan", "en");
                updateLanguage("en");
                break;
            case R.id.btnChinese:
                putSharedPreferences("lan", "zh");
                updateLanguage("zh");
                break;
            case R.id.btnChineseF:
                putSharedPreferences("lan", "zh-rTW");
                updateLanguage("zh-rTW");
                break;
            case R.id.btnBack:
                backAction(this);
                break;
        }
    }
}
