/*
 * Builds drawer rows from two parallel arrays, one title string and one drawable resource id per
 * position, inflating drawer_list_item for each row and setting its text and icon.
 */
package com.torletix.bbc_nepali_fm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletix.bbc_nepali_fm.R;

public class MenuListAdapter extends BaseAdapter{
    Context context;
    String[] mTitle;
    int[] mIcon;
    LayoutInflater inflater;

    public MenuListAdapter(Context context, String[] title , int[] icon) {
        this.context = context;
        this.mTitle = title;
        this.mIcon = icon;
    }
    @Override
    public int getCount() {
        // The count comes from the titles alone, so the icon array must be at least as long or
        // getView throws ArrayIndexOutOfBoundsException.
        return mTitle.length;
    }

    @Override
    public Object getItem(int position) {
        return mTitle[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing the parent with attachToRoot false applies the parent's layout params to the row
        // without adding it, since the list adds the returned view itself.
        View itemView = inflater.inflate(R.layout.drawer_list_item, parent, false);
        //Locate the TextViews in drawer_list_item.xml
        TextView txttitle = (TextView) itemView.findViewById(R.id.fav_list_row_title);

        //Locate the ImageViews in drawer_list_item.xml
        ImageView imgicon = (ImageView) itemView.findViewById(R.id.icon);

        //Set the results into TextViews
        txttitle.setText(mTitle[position]);

        //Set the result into ImageView

        imgicon.setImageResource(mIcon[position]);

       return itemView;
    }
}
