/*
 * Shows one row per room type name, each with an image and a label. The image is not stored in the
 * data: it is found at bind time by building a drawable name from the row's position. Rows are
 * recycled through a tagged ViewHolder in the same way as the other list adapters.
 */
package com.zalvaro.racersmartroom.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvaro.racersmartroom.R;

public class RoomTypeListAdapter extends BaseAdapter {

    private Context context;
    private String[] typeList;

    public RoomTypeListAdapter(Context context, String[] typeList) {
        this.context = context;
        this.typeList = typeList;
    }

    @Override
    public int getCount() {
        return typeList.length;
    }

    @Override
    public Object getItem(int i) {
        return typeList[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        if(view == null) {
            view = View.inflate(context, R.layout.layout_room_type_item, null);
            vh = new ViewHolder(view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // The 1-based suffix ties row order to drawable names, so position 0 loads room_type_1 and
        // position 2 loads room_type_3. The lookup uses a fixed package name, and getIdentifier
        // returns 0 when no drawable with that name exists there.
        String type = "room_type_" + (i+1);
        vh.type.setImageResource(context.getResources().getIdentifier(type, "drawable", "com.zalvaro.racersmartroom"));
        vh.name.setText(typeList[i]);
        vh.name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SukhumvitSet-Light.ttf"));
        return view;
    }

    class ViewHolder {
        protected ImageView type;
        protected TextView name;

        public ViewHolder(View view) {
            this.type = view.findViewById(R.id.ivRoomType);
            this.name = view.findViewById(R.id.tvRoomType);
        }
    }
}
