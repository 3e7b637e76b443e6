/*
 * Lists TrophyItem records, each row showing a title, harvest date, game check status line and
 * thumbnail. The status line appears only for types that Gamecheck.isGameCheckType accepts, and
 * its text and colour come from the confirmation number. The thumbnail is decoded from the stored
 * image bytes at reduced size. With no bytes, a placeholder drawable is looked up by a resource
 * name picked from the trophy type. onClick removes the item tagged on the clicked view and
 * refreshes the list.
 */
package com.velderia.huntfishar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velderia.huntfishar.R;
import com.velderia.huntfishar.object.Gamecheck;
import com.velderia.huntfishar.object.TrophyItem;

import java.util.List;

public class TrophyItemAdapter extends BaseAdapter implements OnClickListener
{
    private Context context;

    private List<TrophyItem> listTrophyItems;

    public TrophyItemAdapter(List<TrophyItem> items)
    {
        this.listTrophyItems = items;
    }

    public TrophyItemAdapter(Context c, List<TrophyItem> items)
    {
        context = c;
        this.listTrophyItems = items;
    }

    public int getCount()
    {
        return listTrophyItems.size();
    }

    public Object getItem(int position)
    {
        return listTrophyItems.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        TrophyItem entry = listTrophyItems.get(position);
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.trophyitem, null);
        }
        TextView tvTrophyItemText = (TextView) row.findViewById(R.id.tvTrophyItemText);
        TextView tvTrophyItemHarvestDate = (TextView) row.findViewById(R.id.tvTrophyItemHarvestDate);
        TextView tvGameCheckStatus = (TextView) row.findViewById(R.id.tvGameCheckStatus);

        ImageView ivTrophyImage = (ImageView) row.findViewById(R.id.imgTrophyItemImage);

        // Visibility is set on both branches because a recycled row may hold the previous row's
        // state.
        if (Gamecheck.isGameCheckType(entry.getType()))
        {
            tvGameCheckStatus.setVisibility(View.VISIBLE);
            // A null or empty confirmation number means the check has not been done: red
            // "Incomplete".
            if (entry.getConfirmationNum() == null || entry.getConfirmationNum().length() == 0)
            {
                tvGameCheckStatus.setText("Game Check Incomplete");
                tvGameCheckStatus.setTextColor(Color.RED);
            }
            else
            {
                // The "N/A" value is matched without regard to case and shown in black as skipped.
                // Any other non-empty value counts as complete and shows in green.
                if ("N/A".equalsIgnoreCase(entry.getConfirmationNum()))
                {
                    tvGameCheckStatus.setTextColor(Color.BLACK);
                    tvGameCheckStatus.setText("Game Check Skipped");
                }
                else
                {
                    tvGameCheckStatus.setTextColor(Color.GREEN);
                    tvGameCheckStatus.setText("Game Check Complete");
                }
            }
        }
        else
            tvGameCheckStatus.setVisibility(View.GONE);

        tvTrophyItemText.setText(entry.getTitle());

        tvTrophyItemHarvestDate.setText(entry.getHarvestDate());

        if (entry.getImageData() != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 8 decodes every eighth pixel in each direction, so a 1600x1200
            // photo becomes 200x150, using 1/64 of the memory.
            options.inSampleSize = 8;
            // decodeByteArray returns null for bytes it cannot decode, which leaves the image view
            // empty.
            Bitmap bSelectedImage = BitmapFactory.decodeByteArray(entry.getImageData(), 0, entry.getImageData().length,
                    options);
            ivTrophyImage.setImageBitmap(bSelectedImage);
            ivTrophyImage.setPadding(4, 0, 0, 0);
            ivTrophyImage.setAdjustViewBounds(true);
        } else {
            // No bitmap: fall back to the placeholder drawable for the trophy type
            String rpath = "";

            // Type names are compared without regard to case. A type that matches none of these
            // falls through to the catch below, which clears the image.
            if (entry.getType().equalsIgnoreCase("ALLIGATOR"))
                rpath = "drawable/trophy_alligator_shadow";
            else if (entry.getType().equalsIgnoreCase("DUCK"))
                rpath = "drawable/trophy_duck_shadow";
            else if (entry.getType().equalsIgnoreCase("ELK"))
                rpath = "drawable/trophy_elk_shadow";
            else if (entry.getType().equalsIgnoreCase("DEER"))
                rpath = "drawable/trophy_deer_shadow";
            else if (entry.getType().equalsIgnoreCase("FISH"))
                rpath = "drawable/trophy_fish_shadow";
            else if (entry.getType().equalsIgnoreCase("TURKEY"))
                rpath = "drawable/trophy_turkey_shadow";
            else if (entry.getType().equalsIgnoreCase("BEAR"))
                rpath = "drawable/trophy_bear_shadow";
            else if (entry.getType().equalsIgnoreCase("FURBEARER"))
                rpath = "drawable/trophy_furbearer_shadow";
            else if (entry.getType().equalsIgnoreCase("SMALL GAME"))
                rpath = "drawable/trophy_small_game_shadow";


            try {
                // getIdentifier resolves a "drawable/name" string in the app's package to a
                // resource ID, or 0 if there is none, and getDrawable then throws for that ID.
                int imageResource = context.getApplicationContext().getResources().getIdentifier(rpath, null, context
                        .getApplicationContext().getPackageName());
                Drawable image = context.getApplicationContext().getResources().getDrawable(imageResource);
                ivTrophyImage.setImageDrawable(image);
            } catch (Exception e) {
                // Clearing the image matters on recycled rows, which would otherwise keep the
                // previous trophy's picture.
                ivTrophyImage.setImageDrawable(null);
            }
        }

        return row;
    }

    @Override
    public void onClick(View v)
    {
        // The clicked view's tag must hold a TrophyItem, and it is removed from the caller's list
        // by equality.
        TrophyItem entry = (TrophyItem) v.getTag();
        listTrophyItems.remove(entry);
        notifyDataSetChanged();
    }

}
