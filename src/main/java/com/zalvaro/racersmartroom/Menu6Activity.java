/*
 * Screen that lists voice commands: the entries of the voice_command string array are handed to a
 * CommandListAdapter and shown in a ListView. Besides the background video, which restarts on each
 * resume, the only control is the back button.
 */
package com.zalvaro.racersmartroom;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalvaro.racersmartroom.adapter.CommandListAdapter;

public class Menu6Activity extends BaseActivity implements View.OnClickListener {

    private VideoView videoView;
    private Button btnBack;
    private ListView listView;
    private TextView tvTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu6);
        initView();
        initListener();
        // The array is read through the inherited res after the views are bound, so listView is
        // already set. The entries come in whatever locale was last applied to res, such as by the
        // language screen.
        CommandListAdapter adapter = new CommandListAdapter(this, res.getStringArray(R.array.voice_command));
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initBGVideo(videoView);
    }

    private void initView(){
        videoView = (VideoView)findViewById(R.id.videoView);
        btnBack = (Button)findViewById(R.id.btnBack);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setTypeface(typeFaceSemiBold);
        listView = (ListView) findViewById(R.id.listView);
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
