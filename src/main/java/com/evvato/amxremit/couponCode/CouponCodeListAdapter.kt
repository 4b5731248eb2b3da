/*
 * Feeds CouponCodeListModel items into ItemCouponCodeListBinding rows for a RecyclerView.
 * ListAdapter compares each submitted list with the previous one via DIFF_CALLBACK and creates and
 * binds only the rows that need it. bind sets the data-binding variable, wires the icon, and
 * flushes the binding. The onIconClick lambda supplied at construction receives the model of the
 * tapped row.
 */
package com.evvato.amxremit.couponCode

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import databinding.ItemCouponCodeListBinding

class CouponCodeListAdapter(
    private val context: Activity,
    private val onIconClick: (CouponCodeListModel) -> Unit,
    ) : ListAdapter<CouponCodeListModel, CouponCodeListAdapter.ViewHolder>(DIFF_CALLBACK) {
    companion object {
        /**
         * Identity and content are both plain equality, so editing any field of a coupon makes
         * DiffUtil remove and re-add that row.
         */
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<CouponCodeListModel> =
            object : DiffUtil.ItemCallback<CouponCodeListModel>() {
                override fun areItemsTheSame(
                    oldItem: CouponCodeListModel,
                    newItem: CouponCodeListModel
                ): Boolean {
                    return oldItem == newItem
                }

                override fun areContentsTheSame(
                    oldItem: CouponCodeListModel,
                    newItem: CouponCodeListModel
                ): Boolean {
                    return oldItem == newItem
                }
            }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val couponCode = getItem(position)
        holder.bind(couponCode)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemCouponCodeListBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    inner class ViewHolder(private val binding: ItemCouponCodeListBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(couponCode: CouponCodeListModel) {
            binding.couponCode = couponCode
            // Reassigned on each bind so that a reused holder forwards the coupon it now displays.
            binding.icon.setOnClickListener {
                onIconClick(couponCode)
            }
            // Forces pending binding updates to run now, so the row's views match the new coupon
            // before the holder is laid out.
            binding.executePendingBindings()
        }
    }
}
