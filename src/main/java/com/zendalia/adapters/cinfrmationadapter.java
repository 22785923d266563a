/*
 * Binds confirmationpojo items to rows that each have a label and a check box. A row is checked
 * only when its stored value equals "checked"; any other value leaves it clear. User changes are
 * not written back to the list here and leave only as EventBus posts. A row rebound before the
 * list is updated therefore shows the old state.
 */
package com.zendalia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendalia.R;
import com.zendalia.pojo.confirmationpojo;
import com.zendalia.textview.CustomTextView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * The end-of-rental confirmations, each with a check box. A change posts "position,checked" or
 * "position,unchecked" on EventBus; the screen keeps the list up to date from those events.
 */
public class cinfrmationadapter extends RecyclerView.Adapter<cinfrmationadapter.MyViewHolder> {

    /**
     * The caller's list, read at each bind; this adapter never modifies it.
     */
    private ArrayList<confirmationpojo> myList;
    private Context myContext;

    public cinfrmationadapter(Context context, ArrayList<confirmationpojo> list) {
        this.myContext = context;
        this.myList = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myContext).inflate(R.layout.layout_inflate_confirmation_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        holder.myLabelTXT.setText(myList.get(position).getLabel());
        // The listener is removed while the stored state is applied, so binding posts nothing.
        holder.myConfirmCHKBX.setOnCheckedChangeListener(null);
        // equals is called on the stored value, so it must be non-null; "unchecked" or any other
        // text means clear.
        holder.myConfirmCHKBX.setChecked(myList.get(position).getSetchecked().equals("checked"));
        holder.myConfirmCHKBX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read when the box changes, not at bind time, so it is the row's
                // current place; ticking the third row posts "2,checked".
                EventBus.getDefault().post(holder.getAdapterPosition() + (isChecked ? ",checked" : ",unchecked"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return myList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private CheckBox myConfirmCHKBX;
        private CustomTextView myLabelTXT;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            myConfirmCHKBX = itemView.findViewById(R.id.layout_inflate_confirmation_list_item_CHKBX_confirm);
            myLabelTXT = itemView.findViewById(R.id.layout_inflate_confirmation_list_item_TXT_label);
        }
    }
}
