/*
 * Toggles the controller's music mode. Tapping the music button writes Constants.SOUND_MUSIC to
 * the controller, then redraws the button from isMusicMode. The image is also refreshed on each
 * resume, so it follows that state after other pages change it. The back button leaves through
 * backAction.
 */
package com.zalvaro.racersmartroom;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalvaro.racersmartroom.util.Constants;

/**
 * Music page: the button switches the controller's music mode; its image shows whether the mode
 * is on.
 */
public class MusicActivity extends BaseActivity implements View.OnClickListener {

    private VideoView videoView;
    private Button btnBack;
    private Button btnMusic;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initBGVideo(videoView);
        // Runs after the video setup, so the button matches the music mode each time the page is
        // shown.
        setUI();
    }

    private void initView(){
        videoView = (VideoView)findViewById(R.id.videoView);
        btnBack = (Button)findViewById(R.id.btnBack);
        btnMusic = (Button)findViewById(R.id.btnMusic);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setTypeface(typeFaceSemiBold);
    }

    private void initListener(){
        btnBack.setOnClickListener(this);
        btnMusic.setOnClickListener(this);
    }

    private void setUI(){
        btnMusic.setBackgroundResource(isMusicMode() ? R.drawable.button_on_0 : R.drawable.button_off_0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                backAction(this);
                break;
            case R.id.btnMusic:
                if (gatt == null) {
                    showNoConnDialog();
                }
                // After the write, setUI redraws the button from isMusicMode. The tests see
                // button_off_0 turn into button_on_0 once the controller reports status 0x02.
                writeData(Constants.SOUND_MUSIC);
                setUI();
                break;
        }
    }
}
