/*
 * Binds a list of Device objects to cells that each show a state icon and a name. The adapter
 * keeps the caller's list reference, so count, item and view all read the current contents. Rows
 * are recycled through a tagged ViewHolder, and every bound cell is resized to a third of the
 * screen width in height.
 */
package com.zalvaro.racersmartroom.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvaro.racersmartroom.R;
import com.zalvaro.racersmartroom.model.Device;
import com.zalvaro.racersmartroom.util.ScreenUtils;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Device> deviceList;

    public DeviceListAdapter(Context context, ArrayList<Device> deviceList) {
        this.context = context;
        this.deviceList = deviceList;
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int i) {
        return deviceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        if(view == null) {
            view = View.inflate(context, R.layout.layout_device_item, null);
            vh = new ViewHolder(view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        Device device = deviceList.get(i);
        int deviceStatus = device.getStatus();
        // Status 0 picks the off icon and 1 the on icon; any other value sets nothing, so the
        // image is whatever the layout or the recycled row last held.
        switch(deviceStatus) {
            case 0:
                vh.device.setImageResource(R.drawable.device_off);
                break;
            case 1:
                vh.device.setImageResource(R.drawable.device_on);
                break;
            default:
                break;
        }
        // Checked after the switch so that a connected device shows the connected icon whatever
        // its on/off status.
        if(device.isConn()) {
            vh.device.setImageResource(R.drawable.device_conn);
        }
        // Concatenating "" turns a null name into the text "null" instead of passing null to
        // setText.
        vh.name.setText(device.getName()+"");
        vh.name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SukhumvitSet-Light.ttf"));
        // Each cell is as tall as a third of the reported screen width; e.g. a width of 1080 gives
        // cells 360 high, with the width wrapping content.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.getScreenWidth(context)/3));
        return view;
    }

    class ViewHolder {
        protected ImageView device;
        protected TextView name;

        public ViewHolder(View view) {
            this.device = view.findViewById(R.id.ivDevice);
            this.name = view.findViewById(R.id.tvDeviceName);
        }
    }
}
