/*
 * Wraps the given fragment list in a pager adapter, one page per fragment, in list order.
 */
package viewmodels

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evvato.amxremit.BaseActivity

/**
 * The beneficiary picker's pages: [fragments], shown in the screen's pager.
 */
class BenePlaceOrderViewModel(activity: BaseActivity, private val fragmentManager: FragmentManager,
                              private val fragments: ArrayList<Fragment>) {
    fun setPager(pager: ViewPager) {
        // Only the page on screen is resumed; the other fragments stay started. getItem hands back
        // the ready-made instances in place of building new ones.
        pager.adapter = object : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getCount(): Int = fragments.size
        }
    }
}
