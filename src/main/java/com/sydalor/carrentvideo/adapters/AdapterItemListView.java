/*
 * Shows a list of strings as clickable rows and reports the tapped row's position to the
 * OnCallbackListener set through setCallbackListener, which must be set before any tap.
 */
package com.sydalor.carrentvideo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalor.carrentvideo.R;

import java.util.ArrayList;

public class AdapterItemListView extends ArrayAdapter<String> {

    private OnCallbackListener listener;

    private ArrayList<String> items;
    private Context context;

    public AdapterItemListView(Context context, ArrayList<String> items) {
        super(context, R.layout.item_list_view_click, items);

        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row from the ListView is reused; a row is inflated only when none is offered.
        if (convertView==null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_view_click, null);
        }

        // The listener is replaced on every bind, so a recycled view reports its current position
        // rather than the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClickEvent(position);
            }
        });

        //в списке меню
        TextView tvListView = convertView.findViewById(R.id.tvListView); // находим текстовое поле на форме
        tvListView.setText(items.get(position)); // ставим имя

        return convertView;
    }

    /* Интерфейс */
    public interface OnCallbackListener {
        void onItemClickEvent(int position);
    }

    //Объявление интерфейса
    public void setCallbackListener(OnCallbackListener listener) {
        this.listener = listener;
    }

}
