/*
 * Shows a product's images as ViewPager pages with tabs, and shares the current image with another
 * app. On first creation, FotosProdutoManager supplies the image paths for the int "PRODUTO_KEY"
 * extra. On recreation, the saved list stored under that same key is used instead.
 * carregarImagensNaTela builds one fragment per path. Sharing copies the current image to a fixed
 * temp JPEG in the app's external DCIM folder and sends it through a FileProvider URI. The copy is
 * deleted in onRestart, which runs when the activity returns after being stopped.
 */
package selratia.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import selratia.android.App;
import selratia.android.R;
import selratia.android.Services.Managers.FotosProdutoManager;
import selratia.android.adapters.MaxFragmentPageAdapter;
import selratia.android.fragments.FragImagemProdutoVisualizacao;
import selratia.android.utilities.MasterFragmentActivity;

public class ActPedidoTabelaImagens extends MasterFragmentActivity implements
        View.OnClickListener {

    public ViewPager mPager = null;
    public TabLayout mTableLayout = null;
    public List<String> listImagens;
    public FloatingActionButton share;
    /**
     * Set by onClick to the path of the temp copy; deleteImagemTemp removes whatever this path
     * names.
     */
    public String pathImagemTemp = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedido_tabela_imagem_content_frame);

        // Must run before carregarImagensNaTela, which uses mPager and mTableLayout.
        iniciarVariaveis();

        if (savedInstanceState == null) {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                //PROCURAR IMAGENS
                listImagens = FotosProdutoManager.obtenhaImagensDisponiveisParaProduto(b.getInt("PRODUTO_KEY"));
            } else {
                // With no extras the list is empty, so the pager has no pages and sharing shows
                // the failure toast.
                listImagens = new ArrayList<>();
            }
        } else {
            listImagens = savedInstanceState.getStringArrayList("PRODUTO_KEY");
        }
        carregarImagensNaTela();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        deleteImagemTemp();
    }

    public final void deleteImagemTemp() {
        FotosProdutoManager.deleteRecursive(new File(pathImagemTemp));
    }

    public final void carregarImagensNaTela() {
        MaxFragmentPageAdapter adapter = new MaxFragmentPageAdapter(
                getSupportFragmentManager()
        );

        // Tab titles count from zero: "Foto 0", "Foto 1", and so on.
        for (int i = 0; i < listImagens.size(); i++) {
            adapter.add(
                    FragImagemProdutoVisualizacao.newInstance(listImagens.get(i)), "Foto " + i);
        }

        mPager.setAdapter(adapter);
        mTableLayout.setupWithViewPager(mPager);
        share = (FloatingActionButton) findViewById(R.id.share);
        share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.share:
                // The file name is fixed, so each share overwrites the same temp file.
                pathImagemTemp =
                        App.getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM) +
                                File.separator + "temp_foto_produto" + ".jpg";


                final File file = new File(pathImagemTemp);
                // isEmpty is checked first so get is never called on an empty list. If the copy
                // fails, the toast is shown instead.
                if (!listImagens.isEmpty() && FotosProdutoManager.copiarImagem(file,
                        listImagens.get(mPager.getCurrentItem()))) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);

                    // The authority is the package name plus ".provider", and it must match the
                    // provider declared for FileProvider.
                    Uri uri = FileProvider.getUriForFile(this, getPackageName()
                            + ".provider", file);

                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("image/jpeg");
                    startActivity(Intent.createChooser(intent, "Compartilhar Via:"));
                } else {
                    Toast.makeText(this,
                            "Falha ao tentar compartilhar imagem para aplicativo externo.",
                            Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    public final void iniciarVariaveis() {
        mTableLayout = (TabLayout) findViewById(R.id.tabs);
        mPager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to two pages on each side of the current one alive.
        mPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back when savedInstanceState is not null.
        outState.putStringArrayList("PRODUTO_KEY", (ArrayList<String>) listImagens);
    }
}
