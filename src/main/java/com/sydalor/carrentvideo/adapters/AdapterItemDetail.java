/*
 * Builds ListView rows from ItemDetail entries of two kinds, chosen by each entry's type: type 0
 * becomes a tappable detail row with name, state, photo count and a 1-based number, and type 1
 * becomes a disabled section header. A new view is inflated on every getView call, so convertView
 * is never reused. Taps on detail rows go to the OnCallback set through setOnCallbackListener,
 * which must be set before the first tap because onClick calls it directly.
 */
package com.sydalor.carrentvideo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydalor.carrentvideo.R;
import com.sydalor.carrentvideo.items.ItemDetail;

import java.util.ArrayList;

public class AdapterItemDetail extends ArrayAdapter<ItemDetail> {

    private OnCallback listener;

    private ArrayList<ItemDetail> items;
    private Context context;

    public AdapterItemDetail(Context context, ArrayList<ItemDetail> items) {
        super(context, R.layout.item_detail, items);

        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = null;
        if (items.get(position).type==0) {

            view = LayoutInflater.from(context).inflate(R.layout.item_detail, null);

            // The listener keeps this call's position, and since the view is new each time it
            // always reports the row it was built for.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onItemClick(position);
                }
            });

            TextView tvDetil = view.findViewById(R.id.tvDetil);
            TextView tvState = view.findViewById(R.id.tvState);
            TextView tvPhotoCount = view.findViewById(R.id.tvPhotoCount);
            TextView tvCount = view.findViewById(R.id.tvCount);

            tvDetil.setText(items.get(position).nameDetail);
            // "false", in any letter case, means no state and shows "Состояние отсутствует";
            // "true" shows "Да"; any other value is shown as it is.
            if (!items.get(position).chooseValue.equalsIgnoreCase("false"))
            {
                if (items.get(position).chooseValue.equalsIgnoreCase("true"))
                {
                    tvState.setText("Да");
                }
                else
                {
                    tvState.setText(items.get(position).chooseValue);
                }
            }
            else {
                tvState.setText("Состояние отсутствует");
            }
            // itemCount is shown 1-based, so an itemCount of 0 reads "№ 1".
            tvCount.setText("№ " + (items.get(position).itemCount+1));
            // chooseUri holds photo references joined by commas, so "a,b,c" shows 3; "false" means
            // no photos and shows 0.
            if (!items.get(position).chooseUri.equalsIgnoreCase("false"))
            {
                tvPhotoCount.setText("" + items.get(position).chooseUri.split(",").length);
            }
            else
            {
                tvPhotoCount.setText("0");
            }
        }
        else
        if (items.get(position).type==1)
        {
            view = LayoutInflater.from(context).inflate(R.layout.item_header, null);

            TextView tvTitleHeader = view.findViewById(R.id.tvTitleHeader);

            tvTitleHeader.setText(items.get(position).nameSection);

            // An empty listener makes the header take taps without doing anything;
            // setEnabled(false) below also marks it inactive.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            view.setEnabled(false);
        }

        return view;
    }

    /* Интерфейс */
    public interface OnCallback {
        void onItemClick(int position);
    }

    //Объявление интерфейса
    public void setOnCallbackListener(OnCallback listener) {
        this.listener = listener;
    }

}
