/*
 * Supplies fragments and their tab titles to a pager, both added in order through add, with
 * position indexing both lists.
 */
package selratia.android.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

class MaxFragmentPageAdapter(fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager) {
    val mAbas   = ArrayList<Fragment>()
    val mTitulos = ArrayList<String>()

    /**
     * Appends to both lists together, so a tab and its title share the same index.
     */
    fun add(aba: Fragment, titulo: String) {
        mAbas.add(aba)
        mTitulos.add(titulo)
    }

    override fun getItem(position: Int): Fragment = mAbas[position]
    override fun getCount(): Int = mAbas.size
    override fun getPageTitle(position: Int): CharSequence = mTitulos[position]
}
