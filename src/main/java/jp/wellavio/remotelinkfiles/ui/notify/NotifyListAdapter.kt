/*
 * Shows notification entries in a RecyclerView through a data-bound row layout. Data binding calls
 * bindItems with the list from the layout's "items" attribute. bindItems copies that list into the
 * adapter through update, which redraws every row. onBindViewHolder then hands each row its entry
 * and the current click listener. Rows that are already bound keep the listener they received, so
 * setOnClickListener should run before rows bind.
 */
package jp.wellavio.remotelinkfiles.ui.notify

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.databinding.BindingAdapter
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import jp.wellavio.remotelinkfiles.R
import jp.wellavio.remotelinkfiles.databinding.ListItemNotifyBinding

import kotlin.jvm.JvmStatic

import timber.log.Timber

class NotifyListAdapter : RecyclerView.Adapter<NotifyListAdapter.ViewHolder>() {
    /**
     * The adapter's own copy of the entries, replaced as a whole by update so the caller's list is
     * not held.
     */
    private val notifyList: MutableList<UserSettingValue> = mutableListOf()
    private var onClickListener: ((UserSettingValue) -> Unit)? = null

    abstract class ViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view)

    /**
     * Inflates list_item_notify without attaching it to the parent, since RecyclerView attaches
     * rows itself.
     */
    class ItemViewHolder(
        private val parent: ViewGroup
        , private val binding: ListItemNotifyBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context), R.layout.list_item_notify, parent, false)
    ) : ViewHolder(binding.root) {

        // プロパティに対してバインド
        fun bind(item: UserSettingValue, listener: ((UserSettingValue) -> Unit)?) {
            binding.item = item
            binding.onClickListener = listener
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                // A position past the end of the list is skipped, so the row keeps its previous
                // binding.
                if (notifyList.size > position) {
                    holder.bind(notifyList[position], onClickListener)
                }
            }
            else -> {
            }
        }
    }

    override fun getItemCount(): Int {
        return notifyList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ItemViewHolder(parent)
    }

    fun update(notifyList: List<UserSettingValue>) {
        this.notifyList.clear()
        this.notifyList.addAll(notifyList)
        // Every row is redrawn because no per-item difference is computed.
        notifyDataSetChanged()
    }

    fun setOnClickListener(listener: (UserSettingValue) -> Unit) {
        this.onClickListener = listener
    }

    companion object {
        @JvmStatic
        @BindingAdapter("items")
        fun RecyclerView.bindItems(items: List<UserSettingValue>?) {
            Timber.d("bindItems:${items?.size}")
            if (items == null) {
                return
            }
            // The RecyclerView's adapter must already be a NotifyListAdapter, or this cast throws.
            val adapter: NotifyListAdapter = this.adapter as NotifyListAdapter
            adapter.update(items)
        }

        @JvmStatic
        @BindingAdapter(value = ["headerView", "headerText"])
        fun setHeaderDecoration(view: RecyclerView, @LayoutRes headerViewRes: Int, headerText: String?) {
            // With no text, no header is inflated or added.
            if (headerText == null) {
                return
            }
            val headerView = LayoutInflater.from(view.context).inflate(headerViewRes, null)
            val headerTextView: TextView = headerView
                .findViewById<TextView>(R.id.headerText)!!
            headerTextView.text = headerText

            // Limits decorations so that repeated binding does not stack headers: with zero or one
            // decoration present, a header is added, and with two, none is.
            if (view.itemDecorationCount < 2) {
                view.addItemDecoration(HeaderViewDecoration(headerView))
            }
        }

    }
}
