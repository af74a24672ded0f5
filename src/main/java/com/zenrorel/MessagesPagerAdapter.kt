/*
 * Supplies three tabs: position 1 gets an unread list fragment, position 2 a read one, and any
 * other position one showing all messages.
 */
package com.zenrorel

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.fragment.app.FragmentActivity

class MessagesPagerAdapter(
    private val activity: FragmentActivity
) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = 3

    override fun createFragment(position: Int): Fragment {
        val filter = when (position) {
            1 -> "unread"
            2 -> "read"
            else -> "all"
        }
        return MessageListFragment.newInstance(filter)
    }
}
