/*
 * Screen with a back button and an on/off pair that toggles mute by writing commands through the
 * inherited writeData. Views and listeners are bound in onCreate, and the background video is
 * restarted on every resume. In onTouch, a press shows the _1 image of the touched button, and a
 * lift restores both _0 images and sends the command. The on button sends Constants.EXIT_MUTE and
 * the off button sends Constants.ENTER_MUTE.
 */
package com.zalvaro.racersmartroom;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalvaro.racersmartroom.util.Constants;

public class Menu3Activity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {


    private VideoView videoView;
    private Button btnBack;
    private Button btnOn;
    private Button btnOff;
    private ImageView butBackground;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu3);
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initBGVideo(videoView);
    }

    private void initView(){
        videoView = (VideoView)findViewById(R.id.videoView);
        btnBack = (Button)findViewById(R.id.btnBack);
        btnOn = (Button)findViewById(R.id.btnOn);
        btnOff = (Button)findViewById(R.id.btnOff);
        butBackground = (ImageView)findViewById(R.id.ivOnOffBG);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setTypeface(typeFaceSemiBold);
    };

    private void initListener(){
        btnBack.setOnClickListener(this);
        // Touch listeners are used so the image swap and the write can happen on separate phases
        // of one press.
        btnOn.setOnTouchListener(this);
        btnOff.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                backAction(this);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.btnOn){
                btnOn.setBackgroundResource(R.drawable.button_on_1);
            } else if (v.getId() == R.id.btnOff){
                btnOff.setBackgroundResource(R.drawable.button_off_1);
            }
        }else if (event.getAction() == MotionEvent.ACTION_UP) {

            // Both buttons are reset here, not only the one under the finger.
            btnOn.setBackgroundResource(R.drawable.button_on_0);
            btnOff.setBackgroundResource(R.drawable.button_off_0);

            if (v.getId() == R.id.btnOn){
                // A null gatt only brings up the dialog, and the write on the next line is
                // attempted either way.
                if (gatt == null) {
                    showNoConnDialog();
                }
                writeData(Constants.EXIT_MUTE);
            }else if (v.getId() == R.id.btnOff){
                if (gatt == null) {
                    showNoConnDialog();
                }
                writeData(Constants.ENTER_MUTE);
            }
        }

        // false does not consume the event, so the Button's own pressed and click handling still
        // runs.
        return false;
    }
}
