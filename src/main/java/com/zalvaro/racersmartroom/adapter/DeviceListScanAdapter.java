/*
 * Binds devices found by a scan to rows showing an icon, a name, an address and one of four signal
 * icons. The adapter keeps the caller's list reference and recycles rows through a ViewHolder held
 * in the view's tag, as the other list adapters do. Every bound row is set to full width with a
 * height that wraps its content.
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

import java.util.ArrayList;

public class DeviceListScanAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Device> deviceList;

    public DeviceListScanAdapter(Context context, ArrayList<Device> deviceList) {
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
            view = View.inflate(context, R.layout.layout_new_device_item, null);
            vh = new ViewHolder(view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        Device device = deviceList.get(i);
        int deviceStatus = device.getStatus();
        // Only status -1 sets the new-device icon; any other status leaves the layout's image or
        // the one left by a recycled row.
        switch(deviceStatus) {
            case -1:
                vh.device.setImageResource(R.drawable.device_new);
                break;
            default:
                break;
        }
        vh.name.setText(device.getName()+"");
        vh.name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SukhumvitSet-Light.ttf"));
        // As with the name, a null address is shown as the text "null" because of the string
        // concatenation.
        vh.address.setText(device.getAddress()+"");
        vh.address.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SukhumvitSet-Light.ttf"));
        // Thresholds are tested from highest down and the first match wins: -50 gives sig4, -60
        // gives sig3, -80 gives sig2, and -90 falls through to sig1. Each boundary value belongs
        // to the higher bucket, so -55 is sig4 and -66 is sig3.
        int deviceSignal = device.getSignal();
        if(deviceSignal >= -55) {
            vh.signal.setImageResource(R.drawable.sig4);
        } else if(deviceSignal >= -66) {
            vh.signal.setImageResource(R.drawable.sig3);
        } else if(deviceSignal >= -88) {
            vh.signal.setImageResource(R.drawable.sig2);
        } else {
            vh.signal.setImageResource(R.drawable.sig1);
        }
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    class ViewHolder {
        protected ImageView device;
        protected TextView name;
        protected TextView address;
        protected ImageView signal;

        public ViewHolder(View view) {
            this.device = view.findViewById(R.id.ivDevice);
            this.name = view.findViewById(R.id.tvDeviceName);
            this.address = view.findViewById(R.id.tvDeviceAddress);
            this.signal = view.findViewById(R.id.ivSignal);
        }
    }
}
