/*
 * Renders ItemRequest entries as rows with a car name, a request number and a coloured status dot,
 * inflating a new row on every call. Each row has two tap areas, a data area and a delete area,
 * which report the row's position to separate methods of the OnCallbackListener. That listener
 * must be set through setCallbackListener before any tap, because onClick calls it directly.
 */
package com.sydalor.carrentvideo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalor.carrentvideo.R;
import com.sydalor.carrentvideo.items.ItemRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AdapterItemRequest extends ArrayAdapter<ItemRequest> {

    private OnCallbackListener listener;

    private ArrayList<ItemRequest> items;
    private Context context;

    public AdapterItemRequest(Context context, ArrayList<ItemRequest> items) {
        super(context, R.layout.item_request, items);

        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_request, null);

        LinearLayout llData = view.findViewById(R.id.llData);
        llData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemDataClick(position);
            }
        });

        LinearLayout llDelete = view.findViewById(R.id.llDelete);
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemDeleteClick(position);
            }
        });

        // All three dots are hidden first so that at most one of them shows after the status
        // checks below.
        CircleImageView circleGreen = view.findViewById(R.id.circleGreen);
        circleGreen.setVisibility(View.GONE);
        CircleImageView circleYellow = view.findViewById(R.id.circleYellow);
        circleYellow.setVisibility(View.GONE);
        CircleImageView circleRed = view.findViewById(R.id.circleRed);
        circleRed.setVisibility(View.GONE);
        TextView tvStatus = view.findViewById(R.id.tvStatus);

        // Statuses are compared case-sensitively: "Неотправлена" with last_screen "2" shows yellow
        // and the status text, "Неотправлена" with any other last_screen shows red and
        // "Незавершена", and "Отправлена" shows green. Any other status leaves every dot hidden
        // and tvStatus with its layout text.
        if (items.get(position).requestStatus.equals("Неотправлена")
                && items.get(position).last_screen.equals("2"))
        {
            circleYellow.setVisibility(View.VISIBLE);
            tvStatus.setText(items.get(position).requestStatus);
        }
        else
        if (items.get(position).requestStatus.equals("Неотправлена")
                && !items.get(position).last_screen.equals("2"))
        {
            circleRed.setVisibility(View.VISIBLE);
            tvStatus.setText("Незавершена");
        }
        else
        if (items.get(position).requestStatus.equals("Отправлена"))
        {
            circleGreen.setVisibility(View.VISIBLE);
            tvStatus.setText(items.get(position).requestStatus);
        }

        TextView tvCar = view.findViewById(R.id.tvCar); // находим текстовое поле на форме
        tvCar.setText(items.get(position).mark_model); // ставим имя

        TextView tvRequestNumber = view.findViewById(R.id.tvRequestNumber); // находим текстовое поле на форме
        tvRequestNumber.setText(items.get(position).event_id); // ставим имя

        return view;
    }

    /* Интерфейс */
    public interface OnCallbackListener {
        /**
         * Both methods receive the adapter position of the row whose area was tapped; the data and
         * delete areas never share a method.
         */
        void onItemDataClick(int position);
        void onItemDeleteClick(int position);
    }

    //Объявление интерфейса
    public void setCallbackListener(OnCallbackListener listener) {
        this.listener = listener;
    }

}
