package selratia.android.utilities;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.ArrayList;
import java.util.List;

import selratia.android.Entity.ImagemComDescricao;
import selratia.android.adapters.AdapterContainerImagem;

/**
 * Keeps the images of a gallery (one per description) and shows them in a DiscreteScrollView. The
 * item at the centre of the view is the current one.
 */
public class GerenciadorGaleriaImagens {

    public List<ImagemComDescricao> imagens;
    public List<ImagemComDescricao> exibidas = new ArrayList<>();
    public DiscreteScrollView scrollView;
    public AdapterContainerImagem adapter;
    public ImagemComDescricao itemDefault;
    public boolean rolarParaNovoItem;
    public int duracaoTransicaoMillis;
    public boolean aplicarEscala;
    public float escalaMinima;
    public boolean exibirItemDefaultQuandoVazia;
    public boolean necessarioSalvarFoto = false;
    public Context context;

    /**
     * @param rolarParaNovoItem            an added image is brought to the centre
     * @param duracaoTransicaoMillis       how long that scroll takes
     * @param aplicarEscala                images away from the centre shrink, down to escalaMinima
     * @param exibirItemDefaultQuandoVazia the default item is shown while there is no image
     */
    public GerenciadorGaleriaImagens(Context context, List<ImagemComDescricao> imagens, DiscreteScrollView scrollView,
                                     boolean rolarParaNovoItem, int duracaoTransicaoMillis, boolean aplicarEscala,
                                     float escalaMinima, boolean exibirItemDefaultQuandoVazia) {
        this.context = context;
        this.imagens = imagens;
        this.scrollView = scrollView;
        this.rolarParaNovoItem = rolarParaNovoItem;
        this.duracaoTransicaoMillis = duracaoTransicaoMillis;
        this.aplicarEscala = aplicarEscala;
        this.escalaMinima = escalaMinima;
        this.exibirItemDefaultQuandoVazia = exibirItemDefaultQuandoVazia;

        adapter = new AdapterContainerImagem(exibidas);
        scrollView.setAdapter(adapter);
        scrollView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                aplicarEscala();
            }
        });
        atualizarExibicao();
    }

    public void definirItemDefault(ImagemComDescricao itemDefault) {
        this.itemDefault = itemDefault;
        atualizarExibicao();
    }

    /**
     * With substituirMesmaDescricao, an image with the same description (ignoring case) is replaced
     * in its place instead of being added again.
     */
    public void adicionaNovoItem(ImagemComDescricao item, boolean substituirMesmaDescricao) {
        int posicao = substituirMesmaDescricao ? posicaoDaDescricao(item.getDescricao()) : -1;
        if (posicao == -1) {
            imagens.add(item);
            posicao = imagens.size() - 1;
        } else {
            imagens.set(posicao, item);
        }
        necessarioSalvarFoto = true;
        atualizarExibicao();

        if (rolarParaNovoItem && scrollView.getLayoutManager() != null) {
            LinearSmoothScroller rolagem = new LinearSmoothScroller(context) {
                @Override
                protected int calculateTimeForScrolling(int dx) {
                    return duracaoTransicaoMillis;
                }
            };
            rolagem.setTargetPosition(posicao);
            scrollView.getLayoutManager().startSmoothScroll(rolagem);
        }
    }

    public void removerItem(String descricao) {
        int posicao = posicaoDaDescricao(descricao);
        if (posicao != -1) {
            imagens.remove(posicao);
            necessarioSalvarFoto = true;
            atualizarExibicao();
        }
    }

    /**
     * The images only; the default item is never part of it.
     */
    public List<ImagemComDescricao> obterElementosDaListaDeImagens() {
        return imagens;
    }

    /**
     * The image at the centre of the view (the first one before the view is laid out); the default
     * item while there is no image.
     */
    public ImagemComDescricao obterElementoNaPosicaoAtual() {
        if (imagens.isEmpty())
            return itemDefault;
        int posicao = 0;
        float menorDistancia = Float.MAX_VALUE;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            View filho = scrollView.getChildAt(i);
            float distancia = Math.abs(centro(filho) - scrollView.getWidth() / 2f);
            if (distancia < menorDistancia && scrollView.getChildAdapterPosition(filho) != RecyclerView.NO_POSITION) {
                menorDistancia = distancia;
                posicao = scrollView.getChildAdapterPosition(filho);
            }
        }
        return imagens.get(Math.min(posicao, imagens.size() - 1));
    }

    /**
     * True once an image was added or removed, so the gallery must be saved.
     */
    public boolean getNecessarioSalvarFoto() {
        return necessarioSalvarFoto;
    }

    /**
     * True when the gallery holds at least one image.
     */
    public boolean existiaFotoNoCarregamento() {
        return !imagens.isEmpty();
    }

    private int posicaoDaDescricao(String descricao) {
        for (int i = 0; i < imagens.size(); i++) {
            if (imagens.get(i).getDescricao().equalsIgnoreCase(descricao))
                return i;
        }
        return -1;
    }

    private void atualizarExibicao() {
        exibidas.clear();
        exibidas.addAll(imagens);
        if (exibidas.isEmpty() && exibirItemDefaultQuandoVazia && itemDefault != null)
            exibidas.add(itemDefault);
        adapter.notifyDataSetChanged();
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                aplicarEscala();
            }
        });
    }

    private void aplicarEscala() {
        if (!aplicarEscala || scrollView.getWidth() == 0)
            return;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            View filho = scrollView.getChildAt(i);
            float afastamento = Math.min(1f, Math.abs(centro(filho) - scrollView.getWidth() / 2f) / scrollView.getWidth());
            float escala = 1f - (1f - escalaMinima) * afastamento;
            filho.setScaleX(escala);
            filho.setScaleY(escala);
        }
    }

    private static float centro(View view) {
        return (view.getLeft() + view.getRight()) / 2f;
    }
}
