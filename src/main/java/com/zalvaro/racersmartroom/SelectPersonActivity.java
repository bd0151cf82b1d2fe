/*
 * Screen with a back button and a language-specific select button. Pressing select sends
 * Constants.MAN_FEMALE through the inherited writeData. The select image is picked from the stored
 * language code only in onCreate, so a language change shows only once this screen is created
 * again. onResume restarts the background video.
 */
package com.zalvaro.racersmartroom;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.zalvaro.racersmartroom.util.Constants;

public class SelectPersonActivity extends BaseActivity implements View.OnClickListener {

    private VideoView videoView;
    private Button btnBack;
    private Button btnSelect;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_person);
        initView();
        initListener();
        // Any code other than th, en or zh, zh-rTW among them, gets the cn_tw image.
        String lan = getLanguage();
        if (lan.equals("th")){
            // th, en and zh each have their own image, and the three comparisons are plain string
            // equality on the code getLanguage returns.
            btnSelect.setBackground(getDrawable(R.drawable.select_button_bg_tai));
        }else if(lan.equals("en")){
            btnSelect.setBackground(getDrawable(R.drawable.select_button_bg_en));
        }else if(lan.equals("zh")){
            btnSelect.setBackground(getDrawable(R.drawable.select_button_bg_cn));
        }else{
            btnSelect.setBackground(getDrawable(R.drawable.select_button_bg_cn_tw));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initBGVideo(videoView);
    }

    private void initView(){
        videoView = (VideoView)findViewById(R.id.videoView);
        btnBack = (Button)findViewById(R.id.btnBack);
        btnSelect = (Button)findViewById(R.id.btnSelect);
    }

    private void initListener(){
        btnBack.setOnClickListener(this);
        btnSelect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                backAction(this);
                break;
            case R.id.btnSelect:
                // A missing connection only brings up the dialog, and the write below runs in
                // either case.
                if (gatt == null) {
                    showNoConnDialog();
                }
                writeData(Constants.MAN_FEMALE);
                break;
        }
    }
}
