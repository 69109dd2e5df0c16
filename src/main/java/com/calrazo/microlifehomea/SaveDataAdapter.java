/*
 * Binds each reading in the given list to one save_data_item row by position, filling its
 * systolic, diastolic, pulse and date fields.
 */
package com.calrazo.microlifehomea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

//shows the downloaded readings, one row each, before they are saved
public class SaveDataAdapter extends RecyclerView.Adapter<SaveDataAdapter.SaveDataViewHolder>
{
    private ArrayList<DataFBPM> saveDataFBPMs;
    private Context mContext;

    public SaveDataAdapter(Context context, ArrayList<DataFBPM> dataFBPMs)
    {
        // The list is kept by reference, not copied, so rows follow changes to it once the adapter
        // is notified.
        this.saveDataFBPMs = dataFBPMs;
        mContext = context;
    }

    @NonNull
    @Override
    public SaveDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.save_data_item, parent, false);
        return new SaveDataViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SaveDataViewHolder holder, int position)
    {
        DataFBPM dataFBPM = saveDataFBPMs.get(position);
        holder.systolic_value.setText(dataFBPM.getdSys());
        holder.diastolic_value.setText(dataFBPM.getdDia());
        holder.pulse_value.setText(dataFBPM.getdPul());
        holder.date_value.setText(dataFBPM.getdDate());
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so no row is bound and onBindViewHolder never reads it.
        return (saveDataFBPMs == null ? 0 : saveDataFBPMs.size());
    }

    public class SaveDataViewHolder extends RecyclerView.ViewHolder
    {
        public TextView systolic_value;
        public TextView diastolic_value;
        public TextView pulse_value;
        public TextView date_value;

        public SaveDataViewHolder(@NonNull View itemView)
        {
            super(itemView);
            // Views are looked up once per holder and reused as rows scroll.
            systolic_value = itemView.findViewById(R.id.savedata_sys);
            diastolic_value = itemView.findViewById(R.id.savedata_dia);
            pulse_value = itemView.findViewById(R.id.savedata_pul);
            date_value = itemView.findViewById(R.id.savedata_date);
        }
    }
}
