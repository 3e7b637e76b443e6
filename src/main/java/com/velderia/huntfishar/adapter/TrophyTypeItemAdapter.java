/*
 * Lists TrophyTypeItem choices, each row showing a title and an icon. The icon is the drawable
 * resource named by the item's thumbnail file name. The list is held by reference, so onClick's
 * removal of the tagged item also changes the caller's list before the view refreshes. Rows are
 * inflated through the context from the two-argument constructor.
 */
package com.velderia.huntfishar.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velderia.huntfishar.R;
import com.velderia.huntfishar.object.TrophyTypeItem;

import java.util.List;

public class TrophyTypeItemAdapter extends BaseAdapter implements OnClickListener
{
    private Context context;

    private List<TrophyTypeItem> listTypes;

    public TrophyTypeItemAdapter(List<TrophyTypeItem> items)
    {
        this.listTypes = items;
    }

    public TrophyTypeItemAdapter(Context c, List<TrophyTypeItem> items)
    {
        context = c;
        this.listTypes = items;
    }

    public int getCount()
    {
        return listTypes.size();
    }

    public Object getItem(int position)
    {
        return listTypes.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup)
    {

        // position indexes the held list directly, so it must be below getCount().
        TrophyTypeItem entry = listTypes.get(position);

        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.trophytypeitem, null);
        }
        TextView tvTrophyTypeTitle = (TextView) row.findViewById(R.id.tvTrophyTypeTitle);

        ImageView ivTrophyTypeImage = (ImageView) row.findViewById(R.id.imgTrophyTypeImage);
        tvTrophyTypeTitle.setText(entry.getTitle());

        // The resource name drops the extension, so a thumbnail of "deer.png" is looked up as
        // "drawable/deer". replace removes every ".png" in the name, not just a trailing one.
        String uri = "drawable/" + entry.getThumbnail().replace(".png", "");

        try {

            // Returns 0 when no drawable has that name, and getDrawable(0) then throws into the
            // catch.
            int imageResource = context.getApplicationContext().getResources().getIdentifier(uri, null, context
                    .getApplicationContext().getPackageName());

            Drawable image = context.getApplicationContext().getResources().getDrawable(imageResource);
            ivTrophyTypeImage.setImageDrawable(image);
        } catch (Exception e) {
            // On failure it only logs and does not reset the image view, so a recycled row keeps
            // the icon it showed before.
            Log.e("TROPHYTYPE EXCEPTION", e.getMessage());
        }

        return row;
    }

    @Override
    public void onClick(View v)
    {
        // The clicked view's tag must hold a TrophyTypeItem, which is removed by equality.
        TrophyTypeItem entry = (TrophyTypeItem) v.getTag();
        listTypes.remove(entry);
        notifyDataSetChanged();
    }

}
