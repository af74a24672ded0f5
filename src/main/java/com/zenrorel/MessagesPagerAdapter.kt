package com.zenrorel

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import g.ActivityHost

class MessagesPagerAdapter(
    private val activity: ActivityHost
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
