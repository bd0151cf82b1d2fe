/*
 * Screen with a back button and an on/off button pair that sends conference commands through the
 * inherited writeData. onCreate binds the views and listeners. onResume restarts the background
 * video each time the screen comes back to the front. onTouch swaps the button images while a
 * finger is down and sends a command when it lifts: the on button sends Constants.EXIT_CONFERENCE
 * and the off button sends Constants.ENTER_CONFERENCE.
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

public class Menu2Activity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private VideoView videoView;
    private Button btnBack;
    private Button btnOn;
    private Button btnOff;
    private ImageView ivOpenClose;
    private ImageView butBackground;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu2);
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only at creation, so the background video is set up again
        // after the screen has been left and reopened.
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
        // The on and off buttons get touch listeners rather than click listeners. This lets the
        // pressed image appear on ACTION_DOWN and the command go out on ACTION_UP.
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

            // When the finger lifts, both buttons go back to their _0 images, whichever one was
            // touched.
            btnOn.setBackgroundResource(R.drawable.button_on_0);
            btnOff.setBackgroundResource(R.drawable.button_off_0);

            if (v.getId() == R.id.btnOn) {
                // With no GATT connection the no-connection dialog is shown, and writeData is
                // still called right after it.
                if (gatt == null) {
                    showNoConnDialog();
                }
                writeData(Constants.EXIT_CONFERENCE);
            }else if (v.getId() == R.id.btnOff){
                if (gatt == null) {
                    showNoConnDialog();
                }
                writeData(Constants.ENTER_CONFERENCE);
            }
        }

        // Returning false leaves the event to the button's own touch handling, so its pressed
        // state and click behaviour keep working.
        return false;
    }
}
