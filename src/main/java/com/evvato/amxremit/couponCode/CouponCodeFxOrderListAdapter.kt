/*
 * Shows CouponCodeFxOrderListModel items as rows in a RecyclerView, using
 * ItemCouponCodeFxOrderBinding for each row. A list given to submitList is diffed against the
 * current one through DIFF_CALLBACK. New holders are inflated in onCreateViewHolder, and
 * onBindViewHolder fetches the item by position and hands it to ViewHolder.bind. Tapping a row's
 * icon passes that row's model to the caller's onIconClick lambda.
 */
package com.evvato.amxremit.couponCode

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import databinding.ItemCouponCodeFxOrderBinding

class CouponCodeFxOrderListAdapter(
    private val context: Activity,
    private val onIconClick: (CouponCodeFxOrderListModel) -> Unit,
    ) : ListAdapter<CouponCodeFxOrderListModel, CouponCodeFxOrderListAdapter.ViewHolder>(DIFF_CALLBACK) {
    companion object {
        /**
         * Both checks use equals, so an item whose fields change is treated as a removed row plus
         * an inserted row, not an in-place change.
         */
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<CouponCodeFxOrderListModel> =
            object : DiffUtil.ItemCallback<CouponCodeFxOrderListModel>() {
                override fun areItemsTheSame(
                    oldItem: CouponCodeFxOrderListModel,
                    newItem: CouponCodeFxOrderListModel
                ): Boolean {
                    return oldItem == newItem
                }

                override fun areContentsTheSame(
                    oldItem: CouponCodeFxOrderListModel,
                    newItem: CouponCodeFxOrderListModel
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
        val binding = ItemCouponCodeFxOrderBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    inner class ViewHolder(private val binding: ItemCouponCodeFxOrderBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(couponCode: CouponCodeFxOrderListModel) {
            binding.couponCode = couponCode
            // The listener is replaced on every bind, so a recycled holder reports the model it
            // currently shows and not an earlier one.
            binding.icon.setOnClickListener {
                onIconClick(couponCode)
            }
            // Applies the binding immediately instead of on the next frame, so a recycled row does
            // not briefly show the previous coupon.
            binding.executePendingBindings()
        }
    }
}
