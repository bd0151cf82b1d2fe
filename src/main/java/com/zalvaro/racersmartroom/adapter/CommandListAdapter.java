/*
 * Supplies an adapter-driven list with one text row per string in the given array. getCount,
 * getItem and getItemId all index that same array, so row position i, item i and id i always
 * match. getView inflates a row only when no recycled view is offered, keeps its TextView in a
 * ViewHolder stored as the view's tag, then sets the text and font for position i.
 */
package com.zalvaro.racersmartroom.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvaro.racersmartroom.R;

public class CommandListAdapter extends BaseAdapter {

    private Context context;
    private String[] commandList;

    public CommandListAdapter(Context context, String[] commandList) {
        this.context = context;
        this.commandList = commandList;
    }

    @Override
    public int getCount() {
        return commandList.length;
    }

    @Override
    public Object getItem(int i) {
        return commandList[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        // A null view means there is no row to recycle, so one is inflated and its holder is
        // attached as the tag; the else branch reads it back without another findViewById.
        if(view == null) {
            view = View.inflate(context, R.layout.layout_voice_command, null);
            vh = new ViewHolder(view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        vh.textView.setText(commandList[i]);
        vh.textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SukhumvitSet-Medium.ttf"));
        return view;
    }

    class ViewHolder {
        protected TextView textView;

        public ViewHolder(View view) {
            this.textView = view.findViewById(R.id.tvCommand);
        }
    }

}
