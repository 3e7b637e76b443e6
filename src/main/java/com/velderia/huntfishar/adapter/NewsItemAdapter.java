/*
 * Backs a list view with NewsItem objects, showing each item's description, shortened, and its
 * formatted date. The list reference is kept as given, so onClick's removal changes the caller's
 * list too, and notifyDataSetChanged redraws the rows. getView inflates through the context from
 * the two-argument constructor.
 */
package com.velderia.huntfishar.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderia.huntfishar.R;
import com.velderia.huntfishar.object.NewsItem;

import java.util.List;

public class NewsItemAdapter extends BaseAdapter implements OnClickListener
{
    private Context context;

    private List<NewsItem> listNews;

    public NewsItemAdapter(List<NewsItem> listNews)
    {
        this.listNews = listNews;
    }

    public NewsItemAdapter(Context c, List<NewsItem> listNews)
    {
        context = c;
        this.listNews = listNews;
    }

    public int getCount()
    {
        return listNews.size();
    }

    public Object getItem(int position)
    {
        return listNews.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        NewsItem entry = listNews.get(position);
        View row = convertView;
        // A recycled row is reused, and a layout is inflated only when none is offered.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.newsitem, null);
        }

        TextView tvDesc = (TextView) row.findViewById(R.id.tvDesc);

        String description = entry.getDescription();
        // Descriptions over 100 characters are cut: a 150-character text shows its first 100
        // characters plus "...", while one of 100 or fewer is shown whole.
        tvDesc.setText(description.length() > 100 ? description.substring(0, 100) + "..." : description);

        TextView tvDate = (TextView) row.findViewById(R.id.tvDate);
        // The pattern gives abbreviated weekday and month names, a two-digit day, and 12-hour time
        // with AM/PM.
        tvDate.setText(DateFormat.format("E, MMM dd 'at' hh:mm a", entry.getDate()));
        return row;
    }

    @Override
    public void onClick(View v)
    {
        // The clicked view's tag must hold a NewsItem, and the item is removed from the list by
        // equality.
        NewsItem entry = (NewsItem) v.getTag();
        listNews.remove(entry);
        notifyDataSetChanged();
    }

}
