/*
 * Supplies the five tab pages to the ViewPager2 in MainActivity, building a new fragment for each
 * position on demand. Positions 0–4 follow the same order as MainActivity's tab titles, icons and
 * page URLs, and any other position falls back to BranchesFragment.
 */
package com.telbero.android.app11675

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class PagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {
    override fun getItemCount(): Int {
        return 5
    }

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> HomeFragment()
            1 -> SearchFragment()
            2 -> LoyaltyCardFragment()
            3 -> CartFragment()
            4 -> BranchesFragment()
            else -> BranchesFragment()
        }
    }
}
