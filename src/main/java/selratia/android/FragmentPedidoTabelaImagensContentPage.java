/*
 * Shows one image page. Its arguments carry an image ID and a priority flag. onCreateView starts a
 * background task that decodes a media file named from that ID on external storage. The task then
 * shows either the zoomable image or a not-available placeholder. Touches on the image go to a
 * gesture detector.
 */
package selratia.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;

import norvavan.android.Widgets.TouchImageView;

public class FragmentPedidoTabelaImagensContentPage extends Fragment implements View.OnTouchListener
{
	private TouchImageView imageView;
	private ImageView imageViewNaoDisponivel;
	private ProgressBar progressBar;
	private GestureDetector gestureDetector;
	
	private int imageID;
	private boolean oPriority;
	private LoadImageTask oImageLoader;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.pedido_tabela_imagem_fragment_content_page, container, false);
		imageView = (TouchImageView) view.findViewById(R.id.imageViewPage);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		imageViewNaoDisponivel = (ImageView) view.findViewById(R.id.imgNaoDisponivel);
		// Without arguments no load starts and gestureDetector stays null; onTouch is only
		// registered after a successful load, which needs arguments.
		if (args != null)
		{
			gestureDetector = new GestureDetector(this.getActivity(), new GestureListener());
			imageID = args.getInt("IMAGE_KEY");
			oPriority = args.getBoolean("PAGE_LOAD_HI_PRIORITY_KEY");
			oImageLoader = new LoadImageTask();
			oImageLoader.execute((int) imageID);
		}
		return view;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return gestureDetector.onTouchEvent(event);
	}
	
	private class LoadImageTask extends AsyncTask<Integer, Void, Bitmap>
	{
		@Override
		protected Bitmap doInBackground(Integer... params)
		{
			if (oPriority) {
				// The constants add to one step more favorable than plain background priority, so
				// the visible page decodes ahead of its neighbours.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND + android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
			}
			Integer vMediaID = params[0];
		    // The ID is zero-padded to six digits, e.g. 42 gives "/Media/Media_000042.dat"; the
		    // leading slash still resolves under the parent directory.
		    File oImageFile = new File(new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath(),
		                                        "Sample Vendor/Catalog/00000000-0000-0000-0000-000000000000"),
		                                        String.format("/Media/Media_%06d.dat", vMediaID));
			// A missing file or one BitmapFactory cannot decode both give null, which shows the
			// placeholder.
			return oImageFile.exists() ? BitmapFactory.decodeFile(oImageFile.getAbsolutePath()) : null;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			if (bitmap != null)
			{
				progressBar.setVisibility(ProgressBar.GONE);
				imageViewNaoDisponivel.setVisibility(ImageView.GONE);
				imageView.setImageBitmap(bitmap);
				// The touch listener is attached only once a bitmap is shown, so gestures never
				// reach an empty view.
				imageView.setOnTouchListener(FragmentPedidoTabelaImagensContentPage.this);
				imageView.setMaxZoom(3f);
				imageView.setKeepProportions(true);
				imageView.setCenterImage(true);
			}
			else
			{
				imageViewNaoDisponivel.setVisibility(ImageView.VISIBLE);
			}
			oImageLoader = null;
		}
	}
	
	/**
	 * Overrides nothing, so every gesture callback keeps the base class default.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
	}
}
