/*
 * Shows memberships in a RecyclerView, one inflated card per item, with fee and validity text and
 * two bullet lists built in code from each item's terms and content strings. Binding fills the
 * text views, empties both bullet containers, then refills them with one row per string, each row
 * a circle image beside a text view. Tapping a card toggles its details section and swaps its
 * backgrounds, while a click on the parent layout hands the bound membership to the
 * ItemClickListener.
 */
package com.zendalia.adapters

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.zendalia.R
import com.zendalia.commonvalues.ItemClickListener
import com.zendalia.pojo.MempershipPojo
import com.zendalia.textview.BoldCustomTextView
import com.zendalia.textview.CustomTextView

import java.util.ArrayList

/**
 * The list is read on every bind and by getItemCount, so changes to it show only once the adapter
 * is notified.
 */
class MemberShipAdapter (
    var membershipList: ArrayList<MempershipPojo>,
    var mContext: Context,
    var onItemClickListener: ItemClickListener
        )  : RecyclerView.Adapter<MemberShipAdapter.ViewHolder>() {


 override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberShipAdapter.ViewHolder {
     // attachToRoot is false because RecyclerView adds the item view itself; parent is still
     // passed so the layout's params resolve against it.
     val view = LayoutInflater.from(mContext).inflate(
             R.layout.layout_inflate_membership_list_item,
             parent,false)
     return ViewHolder(view, mContext)
}

    override fun onBindViewHolder(holder: MemberShipAdapter.ViewHolder, position: Int) {
        holder.itemView.findViewById<BoldCustomTextView>(R.id.layout_inflate_membership_list_item_TXT_title).setText(membershipList[position].name)
        holder.itemView.findViewById<BoldCustomTextView>(R.id.layout_inflate_membership_list_item_TXT_fees).setText(membershipList[position].annual_fee)
        holder.itemView.findViewById<BoldCustomTextView>(R.id.layout_inflate_membership_list_item_TXT_monthly).setText(membershipList[position].monthly_fee)
        // The annual fee is written to this second text view as well as the one above.
        holder.itemView.findViewById<BoldCustomTextView>(R.id.layout_inflate_membership_list_item_TXT_expand_annual_fee).setText(membershipList[position].annual_fee)
        holder.itemView.findViewById<BoldCustomTextView>(R.id.layout_inflate_membership_list_item_TXT_total_validity).setText(membershipList[position].totalvalidity)

        // A recycled holder still holds the bullet rows of the membership it showed before.
        holder.itemView.findViewById<LinearLayout>(R.id.layout_inflate_membership_list_item_LAY_content).removeAllViews()
        holder.itemView.findViewById<LinearLayout>(R.id.layout_inflate_membership_list_item_LAY_terms).removeAllViews()
        // terms must be non-null, since the !! throws NullPointerException otherwise; an empty
        // list just adds no rows.
        var termCount =
                membershipList[position].terms!!.size
        // The count check guards the do-while, whose body runs once before testing; without it
        // get(0) would throw on an empty list.
        if (termCount > 0){
            var k=0
            var textString: String = ""
            do {
                var term =  membershipList[position].terms!!.get(k)
                textString += term
                 var customTextView = CustomTextView(mContext)
                 var imageView = ImageView(mContext)
                customTextView.text =  membershipList[position].terms!!.get(k)
                customTextView.setTextColor(Color.parseColor("#000000"));
                // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to
                // avoid scaling it a second time.
                customTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen._11sdp))
                val lp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, // width
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )

                // The 13 px top margin and the 15 px left padding below are raw pixels, not dp, so
                // they do not scale with screen density.
                lp.setMargins(0,13,0,0) // left, top, right, bottom
                imageView.layoutParams = lp

                imageView.background =  mContext.getResources().getDrawable(R.drawable.bg_dynamic_circle)
                customTextView.setPadding(15, 0, 0, 0)
                // A LinearLayout is horizontal by default, so each row shows the circle to the
                // left of its text.
                val ll = LinearLayout(mContext)
                ll.addView(imageView)
                ll.addView(customTextView)
                holder.itemView.findViewById<LinearLayout>(R.id.layout_inflate_membership_list_item_LAY_content).addView(ll)

                k++;
            } while ( k < termCount)
        }


        // content follows the same rules as terms, including the non-null requirement, and its
        // rows go into the LAY_terms container.
        var contentCount =
                membershipList[position].content!!.size
        if (contentCount > 0){
            var k=0
            do {
                var customTextView = CustomTextView(mContext)
                var imageView = ImageView(mContext)

                customTextView.text =  membershipList[position].content!!.get(k)
                customTextView.setTextColor(Color.parseColor("#000000"));
                customTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen._11sdp))

                val lp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, // width
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )

                lp.setMargins(0,13,0,0) // left, top, right, bottom
                imageView.layoutParams = lp

                imageView.background =  mContext.getResources().getDrawable(R.drawable.bg_dynamic_circle)
                customTextView.setPadding(15, 0, 0, 0)
                val ll = LinearLayout(mContext)
                ll.addView(imageView)
                ll.addView(customTextView)
                holder.itemView.findViewById<LinearLayout>(R.id.layout_inflate_membership_list_item_LAY_terms).addView(ll)
                k++;
            } while ( k < contentCount)
        }



        // position is captured at bind time, so the listener receives the item that held that
        // index when the card was bound.
        holder.itemView.findViewById<RelativeLayout>(R.id.member_support_adapter_LAY_parent).setOnClickListener {
            onItemClickListener.ItemClickListener(membershipList[position])
        }
    }


    override fun getItemCount(): Int {
       return membershipList.size
    }

    class ViewHolder (
            itemView: View,
            val context: Context) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set once per holder, so the toggle survives recycling; expanded state lives only in the
         * details view's visibility, not in the data, and stays with the holder when it shows
         * another item.
         */
        init {
            itemView.setOnClickListener {
                itemView.findViewById<LinearLayout>(R.id.ll_standard_details).toggleVisibility()
            }
        }

        /* Expands or collapses the details view and swaps the item backgrounds to match */
        fun View.toggleVisibility() {

            // Visible means expanded: collapse it and reset both backgrounds to the normal
            // drawable; otherwise expand, marking the parent selected and giving the top section
            // the card background.
            if (visibility == View.VISIBLE) {
                itemView.findViewById<RelativeLayout>(R.id.member_support_adapter_LAY_parent)
                        .setBackground(resources.getDrawable(R.drawable.icon_membership_normal));
                itemView.findViewById<LinearLayout>(R.id.member_support_adapter_LAY_top_parent)
                        .setBackground(resources.getDrawable(R.drawable.icon_membership_normal));
                visibility = View.GONE

            } else {
                itemView.findViewById<RelativeLayout>(R.id.member_support_adapter_LAY_parent)
                        .setBackground(resources.getDrawable(R.drawable.icon_membership_selected));
                itemView.findViewById<LinearLayout>(R.id.member_support_adapter_LAY_top_parent)
                    .setBackground(resources.getDrawable(R.drawable.bg_card));
                visibility = View.VISIBLE

            }

        }
    }
}
