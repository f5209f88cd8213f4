/*
 * Shows one image in a zoomable view. When the view is created it starts a loader for the path in
 * its arguments and passes itself as the callback; the bitmap comes back through
 * setImagemCarregada. The progress bar stays until that callback, and a null bitmap shows the "not
 * available" image instead. The loader field is the shared state: it is cleared once a result
 * arrives and cancelled when the view is destroyed.
 */
package selratia.android.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import norvavan.android.Widgets.TouchImageView;

import selratia.android.R;
import selratia.android.asynctask.AsyncTaskLoadImage;
import selratia.android.interfaces.IAsyncTaskLoadImage;

public class FragPedidoTabelaImagensContentPage extends Fragment implements IAsyncTaskLoadImage {

    private AsyncTaskLoadImage oImageLoader;
    private boolean oPriority;
    private TouchImageView imageView;
    private ProgressBar progressBar;
    private ImageView imageViewNaoDisponivel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle oArguments = getArguments();
        View v = inflater.inflate(R.layout.frag_pedido_tabela_imagens_content_page, container, false);
        imageView = (TouchImageView)v.findViewById(R.id.imageView);
        progressBar = (ProgressBar)v.findViewById(R.id.ProgressBar_progressBar);
        imageViewNaoDisponivel = (ImageView)v.findViewById(R.id.imageView_nao_disponivel);

        // With no arguments no loader starts, so the progress bar is never hidden.
        if (oArguments != null) {
            String oImagePath = oArguments.getString("IMAGE_KEY");
            oPriority = oArguments.getBoolean("PAGE_LOAD_HI_PRIORITY_KEY");
            oImageLoader = new AsyncTaskLoadImage(oImagePath,oPriority,this);
            oImageLoader.execute();
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        if (oImageLoader != null) {
            // Cancelled with interruption allowed, so a pending load does not outlive the views it
            // would update.
            oImageLoader.cancel(true);
            oImageLoader = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setImagemCarregada(Bitmap imagemCarregada) {
        if(imagemCarregada != null) {
            progressBar.setVisibility(View.GONE);
            imageViewNaoDisponivel.setVisibility(View.GONE);
            imageView.setImageBitmap(imagemCarregada);
            imageView.setMaxZoom(3f);
            imageView.setKeepProportions(true);
            imageView.setCenterImage(true);

        } else {
            progressBar.setVisibility(View.GONE);
            imageViewNaoDisponivel.setVisibility(View.VISIBLE);
        }
        // Dropping the reference once the result arrives leaves onDestroyView nothing to cancel.
        oImageLoader = null;
    }
}
