/*
 * Renders each JSONObject of the list it is given as a row showing nd_title, nd_content and an
 * unread marker when ns_type is 0. Rows reuse recycled views through an ItemHolder kept in each
 * view's tag. The list is held by reference, so the owner adds or clears items and then calls
 * notifyDataSetChanged. getItem and getItemId return fixed values, so callers read rows from their
 * own list.
 */
package com.zq.person.xitong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zq.kplan.R;
import com.zq.task.AsyncImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XitongAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    AsyncImageLoader imgloader;
    List<JSONObject> list;
    ItemHolder itemHolder;

    public XitongAdapter(Context context, List<JSONObject> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        imgloader = new AsyncImageLoader(context);
    }

    @Override
    public int getCount() {
        // The row count follows the shared list directly, so it changes as soon as the owner edits
        // the list.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A new row inflates item_xitong and stores its holder in the tag; a recycled row fetches
        // that holder back instead of calling findViewById again.
        if (convertView == null) {
            itemHolder = new ItemHolder();
            convertView = inflater.inflate(R.layout.item_xitong, null);
            convertView.setTag(itemHolder);
            itemHolder.iv_read = (ImageView) convertView.findViewById(R.id.iv_read);
            itemHolder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
            itemHolder.tv_kecheng = (TextView) convertView.findViewById(R.id.tv_kecheng);
            itemHolder.tv_huifu = (TextView) convertView.findViewById(R.id.tv_huifu);
            itemHolder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        // A missing key is only logged, and the widgets not yet set keep whatever the recycled
        // view last showed.
        try {
            itemHolder.tv_kecheng.setText(list.get(position).getString("nd_title"));
            itemHolder.tv_huifu.setText(list.get(position).getString("nd_content"));
            // ns_type 0 shows iv_read and any other value hides it, so the marker disappears once
            // the activity sets ns_type to 1.
            if (list.get(position).getInt("ns_type") == 0) {
                itemHolder.iv_read.setVisibility(View.VISIBLE);
            } else {
                itemHolder.iv_read.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ItemHolder {
        ImageView iv_read;
        ImageView iv_del;
        TextView tv_kecheng;
        TextView tv_huifu;
        TextView tv_addr;
    }
}
