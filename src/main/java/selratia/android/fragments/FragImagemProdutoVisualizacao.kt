/*
 * Shows one product image whose source string is passed in through newInstance and kept in the
 * fragment arguments. onCreateView builds a TouchImageView in code with 8-pixel padding, without
 * inflating a layout. onViewCreated then has Glide load the source into that view at high
 * priority, bypassing both the memory and disk caches. A failed load shows an error dialog.
 */
package selratia.android.fragments

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import norvavan.android.Widgets.TouchImageView

import selratia.android.App

class FragImagemProdutoVisualizacao : Fragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val arguments = arguments
        // Without arguments nothing is loaded and the view stays empty.
        if (arguments != null) {
            val listener = object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    App.showAlertDialog(activity, "Erro", "Erro ao carregar imagem do produto", null)
                    // Returning false lets Glide carry on with its normal failure handling for the
                    // target after the dialog is shown.
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    // Returning false leaves Glide to set the loaded drawable on the view itself.
                    return false
                }
            }

            // With both caches off, each time this fragment's view is created the image is fetched
            // again.
            val options: RequestOptions = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerInside()
                    .skipMemoryCache(true)
                    .priority(Priority.HIGH)

            // The load runs only when the view built in onCreateView is an ImageView.
            if (view is ImageView)
                Glide.with(this).load(arguments.getString(PRODUCT_IMAGE_SRC, "")).apply(options).listener(listener).into(view)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return TouchImageView(context).apply {
            setPadding(8, 8, 8, 8)
            setKeepProportions(true)
            setCenterImage(true)
        }
    }

    companion object {
        private const val PRODUCT_IMAGE_SRC = "PRODUCT_IMAGE_SRC"

        @JvmStatic
        fun newInstance(imageSrc: String): FragImagemProdutoVisualizacao {
            return FragImagemProdutoVisualizacao().apply {
                arguments = Bundle().apply {
                    putString(PRODUCT_IMAGE_SRC, imageSrc)
                }
            }
        }
    }
}
