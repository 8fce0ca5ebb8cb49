/*
 * Renders ItemUser entries as rows with last name, first name and an optional CM Expert label,
 * inflating a new row on each call. Taps on the data area and on the delete area go to the two
 * OnCallbackListener methods with the row's position, so a listener must be set through
 * setCallbackListener before any tap.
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
import com.sydalor.carrentvideo.items.ItemUser;

import java.util.ArrayList;

public class AdapterItemUser extends ArrayAdapter<ItemUser> {

    private OnCallbackListener listener;

    private ArrayList<ItemUser> items;
    private Context context;

    public AdapterItemUser(Context context, ArrayList<ItemUser> items) {
        super(context, R.layout.item_user, items);

        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_user, null);

        LinearLayout llData = view.findViewById(R.id.llData);
        llData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is this row's own, since the view is created fresh for each call.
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

        TextView tvLastname = view.findViewById(R.id.tvLastname);
        tvLastname.setText(items.get(position).lastName); // ставим имя

        TextView tvName = view.findViewById(R.id.tvName);
        tvName.setText(items.get(position).name); // ставим имя

        TextView tvCmExpert = view.findViewById(R.id.tvCMExpert);
        // The label starts hidden and shows only when both cmeLogin and cmePassword differ from
        // "false", the marker for an unset value; one "false" keeps it hidden, and the comparison
        // is case-sensitive.
        tvCmExpert.setVisibility(View.GONE);
        if (!items.get(position).cmeLogin.equals("false")
                && !items.get(position).cmePassword.equals("false"))
        {
            tvCmExpert.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /* Интерфейс */
    public interface OnCallbackListener {
        void onItemDataClick(int position);
        void onItemDeleteClick(int position);
    }

    //Объявление интерфейса
    public void setCallbackListener(OnCallbackListener listener) {
        this.listener = listener;
    }

}
