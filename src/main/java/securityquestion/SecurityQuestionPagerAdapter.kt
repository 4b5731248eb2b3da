/*
 * Returns fragments from the given list by position. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
 * only the visible page is resumed; its neighbours stay at STARTED.
 */
package securityquestion

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The security-question pages, in order.
 */
class SecurityQuestionPagerAdapter(fragmentManager: FragmentManager, private val fragments: ArrayList<Fragment>) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
