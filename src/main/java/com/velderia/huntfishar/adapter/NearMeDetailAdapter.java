/*
 * Feeds a list view with one row for each filled-in field of a string map, whose "keys" entry
 * lists the field names in display order, separated by '|'. The constructor parses that list once
 * and drops names with no value, so getCount, getItem and getView all index the same filtered
 * array. Each row shows the field name as its caption and the value below it. Distance, website
 * and phone values get link spans. getView needs the context from the three-argument constructor
 * to inflate new rows.
 */
package com.velderia.huntfishar.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderia.huntfishar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NearMeDetailAdapter extends BaseAdapter implements OnClickListener
{

    private Context context;

    private Boolean mapsAvailable;

    private Map<String, String> items;
    private String[] keys;

    public NearMeDetailAdapter(Map<String, String> mapItems)
    {

        this.items = mapItems;
        // The "keys" entry only sets order and membership; without it the adapter has no rows.
        String keys = items.get("keys");
        List<String> usedKeys = new ArrayList<String>();

        if (keys != null)
            this.keys = keys.split("\\|");
        else
            this.keys = new String[0];

        for (int i = 0; i < this.keys.length; i++) {

            String val = items.get(this.keys[i]);

            // Null and empty values are dropped: for "name|fax" with fax set to "", only name
            // stays and getCount returns 1.
            if (val != null && val.length() != 0) {
                usedKeys.add(this.keys[i]);
            }
        }

        // Replaces the raw list with the filtered one, keeping the original order.
        this.keys = usedKeys.toArray(new String[0]);

    }

    public NearMeDetailAdapter(Context c, Map<String, String> mapItems, Boolean mapsAvailable)
    {
        // Runs the parsing constructor first, then stores the context and the flag that getView
        // reads for distance rows.
        this(mapItems);
        context = c;
        this.mapsAvailable = mapsAvailable;
    }

    public int getCount()
    {
        return keys.length;
    }

    public Object getItem(int position)
    {
        // Returns the field name, not its value.
        return keys[position];
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup)
    {

        // Values were checked as non-empty against the map as it was at construction.
        String entry = items.get(keys[position]);

        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.nearmedetailitem, null);
        }
        TextView tvCaption = (TextView) row.findViewById(R.id.tvCaption);
        TextView tvDescription = (TextView) row.findViewById(R.id.tvDescription);
        // Underscores become spaces for display, so "phone_alt" is captioned "phone alt".
        tvCaption.setText(keys[position].replaceAll("_", " "));

        if (keys[position].equalsIgnoreCase("distance")) {

            if (mapsAvailable) {
                // " (map it)" is 9 characters, so the span runs from entry.length()+1, after the
                // space, to entry.length()+9; for the 6-character "2.5 mi" it covers indices 7 to
                // 15, exactly "(map it)".
                SpannableString ss = new SpannableString(entry + " (map it)");
                ss.setSpan(new URLSpan("#"), entry.length() + 1, entry.length() + 9,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvDescription.setText(ss);
            } else
                tvDescription.setText(entry);

            // Cleared because a recycled row may still carry the link movement set for a website
            // or phone row.
            tvDescription.setMovementMethod(null);
        } else if (keys[position].equalsIgnoreCase("website") && entry != null) {
            SpannableString ss = new SpannableString(entry);
            ss.setSpan(new URLSpan(entry), 0, entry.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDescription.setText(ss);
            // LinkMovementMethod is what makes a tap on the URLSpan open its target.
            tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (keys[position].equalsIgnoreCase("phone") && entry != null) {
            SpannableString ss = new SpannableString(entry);
            // Only digits are kept for the dial URI, so "(555) 123-4567" becomes "tel:5551234567".
            ss.setSpan(new URLSpan("tel:" + entry.replaceAll("[^0-9]", "")), 0, entry.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDescription.setText(ss);
            tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tvDescription.setText(entry);
            // Reset for the same recycled-row reason as the distance branch.
            tvDescription.setMovementMethod(null);
        }
        return row;
    }

    @Override
    public void onClick(View v)
    {
    }

}
