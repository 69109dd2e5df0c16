/*
 * Binds a list of DbItemDet records to RecyclerView rows from the dashboard_item layout, showing
 * the date, systolic, diastolic and pulse values along with note, limit-warning and afib icons.
 * The adapter keeps the list passed to its constructor rather than a copy, and onUpdateData
 * refills that same list before asking for a full redraw. A row tap goes to the listener
 * registered through setOnItemClickListener, but only if it was registered before the row was
 * bound.
 */
package com.calrazo.microlifehomea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrazo.microlifehomea.UnitTrans.DBTime2LocalTime;

import java.util.ArrayList;

//the work of the adapter is to create each item view in RecyclerView and pass those views to RecyclerView
public class DashboardRecyclerViewAdapter extends RecyclerView.Adapter<DashboardRecyclerViewAdapter.DashboardRecyclerViewHolder>
{
    /**
     * Held by reference: the constructor stores the caller's list, and onUpdateData edits it in
     * place.
     */
    private ArrayList<DbItemDet> historyDBItemDets;
    private Context mContext;
    private RonItemClickListener monItemClickListener;


    /**
     * Row callbacks; onBindViewHolder only ever calls onItemClick.
     */
    public interface  RonItemClickListener
    {
        public void onItemClick(View v, int pos);

        public void onItemLongClick(View view, int position);
    }


// create the new views (invoked by the layout manager)

    @NonNull
    @Override
    public DashboardRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        //create a new view
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_item, parent, false);

        DashboardRecyclerViewHolder dashboardRecyclerViewHolder=new DashboardRecyclerViewHolder(v);

        return dashboardRecyclerViewHolder;
    }

    // display elements
    @Override
    public void onBindViewHolder(@NonNull final DashboardRecyclerViewHolder holder, final int position)
    {
        // The date is converted by DBTime2LocalTime before display, while sys, dia and pul are
        // shown as stored.
        final DbItemDet dbItemDet= historyDBItemDets.get(position);
        String strTime= DBTime2LocalTime.Time2Local(dbItemDet.getDate());
        holder.date_value.setText(strTime);
        holder.systolic_value.setText(dbItemDet.getSys());
        holder.diastolic_value.setText(dbItemDet.getDia());
        holder.pulse_value.setText(dbItemDet.getPul());
        // The listener is attached at bind time, so one set later reaches only rows bound
        // afterwards; the position passed is the one this row was bound at.
        if(monItemClickListener != null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    monItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
        // "null_edit" is the value that means no note, so any other text shows the note icon.
        if(dbItemDet.getEdittx().equals("null_edit"))
        {
            holder.message_icon.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.message_icon.setVisibility(View.VISIBLE);
        }

        int sys_int, dia_int;
        // Both values must be integer text; Integer.parseInt throws NumberFormatException
        // otherwise.
        sys_int=Integer.parseInt(dbItemDet.getSys());
        dia_int=Integer.parseInt(dbItemDet.getDia());

        // Either limit reached shows the warning dot. For example, 140/80 and 130/90 show it, but
        // 134/84 does not.
        if(sys_int>=135||dia_int>=85)
        {
            holder.redpoint_warm.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.redpoint_warm.setVisibility(View.INVISIBLE);
        }

        // The afib icon shows only when afib parses to exactly 1; any other number hides it.
        if(Integer.parseInt(dbItemDet.getAfib()) ==1)
        {
            holder.ihd_icon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.ihd_icon.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Replaces the contents with the filtered list and redraws every row through
     * notifyDataSetChanged.
     */
    public void onUpdateData(ArrayList<DbItemDet> DataList_filter)
    {
        historyDBItemDets.clear();
        historyDBItemDets.addAll(0, DataList_filter.subList(0, DataList_filter.size()));
        this.notifyDataSetChanged();
    }


    @Override
    public int getItemCount()
    {
        // A null list counts as zero rows.
        return(historyDBItemDets == null ? 0 : historyDBItemDets.size());
    }


    public DashboardRecyclerViewAdapter( Context context, ArrayList<DbItemDet> dbItemDets)
    {
        this.historyDBItemDets =  dbItemDets;
        mContext = context;
    }

    public class DashboardRecyclerViewHolder extends RecyclerView.ViewHolder
    {
        public TextView systolic_value;
        public TextView diastolic_value;
        public TextView pulse_value;
        public TextView date_value;
        public TextView dashline_1;
        public TextView dashline_2;
        public ImageView redpoint_warm;
        public ImageView ihd_icon;
        public ImageView message_icon;
        public ImageView detail_icon ;

        /**
         * Looks up the row's views once per inflated layout, so rebinding reuses them.
         */
        public DashboardRecyclerViewHolder(@NonNull View itemView)
        {
            super(itemView);
            redpoint_warm=itemView.findViewById(R.id.dashboard_showred);
            ihd_icon=itemView.findViewById(R.id.dashboard_ihd);
            message_icon=itemView.findViewById(R.id.dashboard_note);
            detail_icon=itemView.findViewById(R.id.dashboard_detail);
            systolic_value=itemView.findViewById(R.id.dashboard_systolic);
            diastolic_value=itemView.findViewById(R.id.dashboard_diastolic);
            pulse_value=itemView.findViewById(R.id.dashboard_pulse);
            date_value=itemView.findViewById(R.id.dashboard_medate);
            dashline_1=itemView.findViewById(R.id.dashboard_dline1);
            dashline_2=itemView.findViewById(R.id.dashboard_dline2);
        }
    }

    public void setOnItemClickListener(RonItemClickListener ronItemClickListener)
    {
        monItemClickListener =ronItemClickListener;
    }
}
