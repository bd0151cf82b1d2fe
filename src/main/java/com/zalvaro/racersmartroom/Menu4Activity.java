/*
 * Shows a side-menu page with a background video, a semi-bold title and a back button that leaves
 * through backAction. The layout comes from getLayoutId, which Menu7Activity overrides, so any
 * layout returned must hold videoView, btnBack and tvTitle.
 */
package com.zalvaro.racersmartroom;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Side-menu page 4: background video, title and back button. Menu7Activity is the same page
 * with its own layout.
 */
public class Menu4Activity extends BaseActivity implements View.OnClickListener {

    private VideoView videoView;
    private Button btnBack;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set up in onResume rather than onCreate, so the video is started again each time the
        // page comes back to the front.
        initBGVideo(videoView);
    }

    protected int getLayoutId() {
        return R.layout.activity_menu4;
    }

    private void initView(){
        videoView = (VideoView)findViewById(R.id.videoView);
        btnBack = (Button)findViewById(R.id.btnBack);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setTypeface(typeFaceSemiBold);
    }

    private void initListener(){
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                backAction(this);
                break;
        }
    }
}
