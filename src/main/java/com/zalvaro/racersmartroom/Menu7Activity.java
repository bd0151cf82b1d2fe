package com.zalvaro.racersmartroom;

/**
 * Side-menu page 7: background video, title and back button.
 */
public class Menu7Activity extends Menu4Activity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_menu7;
    }
}
