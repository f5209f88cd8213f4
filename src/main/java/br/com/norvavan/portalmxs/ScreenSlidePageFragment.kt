/*
 * Fragment page that shows a title and a message. newInstance puts both strings into the arguments
 * Bundle. The lazy titulo and msg read them back on first use, and onViewCreated writes them into
 * the layout's two TextViews. Create pages only through newInstance, or the lazy reads fail on
 * null arguments.
 */
package br.com.norvavan.portalmxs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import br.com.norvavan.mxsolucoes.R

class ScreenSlidePageFragment : Fragment() {

  /**
   * The key must match the one written in newInstance. The same holds for msg.
   */
  val titulo by lazy { this.arguments!!.getString("titulo") }

  val msg by lazy { this.arguments!!.getString("msg") }

  companion object {
    fun newInstance(
        titulo: String,
        msg: String
    ): ScreenSlidePageFragment {
      val fragment = ScreenSlidePageFragment()
      val args = Bundle()
      args.putString("titulo", titulo)
      args.putString("msg", msg)
      fragment.arguments = args
      return fragment
    }
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.pager_adapter, container, false) as ViewGroup
  }

  override fun onViewCreated(
      view: View,
      savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    // view is non-null here because onCreateView has just returned the inflated layout.
    this.view!!.findViewById<TextView>(R.id.tv_title).text = titulo
    this.view!!.findViewById<TextView>(R.id.tv_msg).text = msg
  }
}
