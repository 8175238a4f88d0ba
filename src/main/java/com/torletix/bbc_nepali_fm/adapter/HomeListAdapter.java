/*
 * Fills rows of home_list_row from a list of string maps, the same way as the favourites list but
 * without the cancel view. getView reuses or inflates the row, copies the "title", "subTitle" and
 * "subNote" values into its text views and loads "iconLink" into the icon with Glide.
 */
package com.torletix.bbc_nepali_fm.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torletix.bbc_nepali_fm.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeListAdapter extends BaseAdapter {
    private Activity _activity;
    /**
     * Held by reference, not copied, so getCount returns the list's current size.
     */
    private ArrayList<HashMap<String, String>> _data;
    private LayoutInflater _inflater = null;

    public HomeListAdapter(Activity activity, ArrayList<HashMap<String, String>> d) {
        _activity = activity;
        _data = d;
        _inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the map at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final View vi;

        if(view==null)
            vi = _inflater.inflate(R.layout.home_list_row, null);
        else
            vi = view;

        HomeListAdapter.ViewHolder holder = new HomeListAdapter.ViewHolder();
        // These ids must exist in home_list_row, or findViewById returns null and the setText
        // calls below throw a NullPointerException.
        holder.tvTitle = (TextView) vi.findViewById(R.id.fav_list_row_title);
        holder.tvSubTitle = (TextView) vi.findViewById(R.id.fav_list_row_sub_title);
        holder.tvSubNote = (TextView) vi.findViewById(R.id.fav_subNote);
        holder.ivIcon = (ImageView) vi.findViewById(R.id.fav_image_icon);

        // Setting all values in listview
        HashMap<String,String> list = _data.get(i);
        String link = list.get("iconLink");

        holder.tvTitle.setText(list.get("title"));
        holder.tvSubTitle.setText(list.get("subTitle"));
        holder.tvSubNote.setText(list.get("subNote"));

        // The placeholder is the launcher icon. A thumbnail at 0.1 of the target size loads first,
        // no fade-in is played, and all image variants are kept in the disk cache.
        Glide.with(holder.ivIcon.getContext()).load(link).fitCenter().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).thumbnail(0.1f).placeholder(R.drawable.ic_launcher).into(holder.ivIcon);

        vi.setTag(holder);
        return vi;
    }

    static class ViewHolder {
        TextView tvTitle ;
        TextView tvSubTitle ;
        ImageView ivIcon;
        TextView tvSubNote;
    }
}
