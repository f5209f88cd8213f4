/*
 * Picks which colour band of an evaluation scale to show for low, medium and high speed, each as a
 * value range with a colour. The low and high bands are computed on first request and cached in
 * fields. The medium band reads both, computing them first if needed, and then picks a colour that
 * clashes with neither. When no scale is set, low and high return a full-range green band without
 * caching it.
 */
package selratia.android.BLL;

import static selratia.android.Entity.AvaliacaoEscalaValores.CoresAvaliacao.LARANJA;
import static selratia.android.Entity.AvaliacaoEscalaValores.CoresAvaliacao.VERDE;
import static selratia.android.Entity.AvaliacaoEscalaValores.CoresAvaliacao.VERMELHO;

import selratia.android.Entity.AvaliacaoEscala;
import selratia.android.Entity.AvaliacaoEscalaValores;

public class AvaliacaoEscalaDesempenhoBLL {


    /**
     * Open bounds serve as the ends of the full range and as markers checked at the end of the low
     * and high calculations.
     */
    public static int MAXIMO_VALOR = 90000;
    public static int MINIMO_VALOR = -90000;

    public AvaliacaoEscala avaliacao;
    public AvaliacaoEscalaValores valorBaixo;
    public AvaliacaoEscalaValores valorAlto;
    public AvaliacaoEscalaValores valorMedio;

    public AvaliacaoEscalaDesempenhoBLL(AvaliacaoEscala avaliacao) {
        this.avaliacao = avaliacao;
    }

    //Calcula o Valor para mostrar na funcao de baixa velocidade
    public AvaliacaoEscalaValores getValorBaixaVelocidade(){
        if (this.valorBaixo != null){
            return this.valorBaixo;
        } else if (avaliacao == null) {
            return new AvaliacaoEscalaValores(MINIMO_VALOR, MAXIMO_VALOR, VERDE);
        }
        // Por padrao o valor da Funcao baixa velocidade leva a cor do item do Verde.
        this.valorBaixo = new AvaliacaoEscalaValores(avaliacao.getMinimoVerde(), MAXIMO_VALOR, VERDE);

        // Configurar informacoes da baixa Velocidade
        if (this.valorBaixo.getMinimoValor() >= avaliacao.getMinimoVermelho()) {
            // Each check replaces the band when its current minimum is at or above that colour's
            // minimum, in the order red, green, yellow. Example: red min 0, green min 50 and
            // yellow min 30 start at 50, switch to red at 0, and stay red.
            this.valorBaixo = new AvaliacaoEscalaValores(avaliacao.getMinimoVermelho(), avaliacao.getMaximoVermelho(), VERMELHO);
        }
        if (this.valorBaixo.getMinimoValor() >= avaliacao.getMinimoVerde()) {
            this.valorBaixo = new AvaliacaoEscalaValores(avaliacao.getMinimoVerde(), avaliacao.getMaximoVerde(), VERDE);
        }
        if (this.valorBaixo.getMinimoValor() >= avaliacao.getMinimoAmarelo()) {
            this.valorBaixo = new AvaliacaoEscalaValores(avaliacao.getMinimoAmarelo(), avaliacao.getMaximoAmarelo(), LARANJA);
        }
        // This is reached only when a chosen colour's minimum equals the upper bound; the minimum
        // then becomes green's maximum.
        if (this.valorBaixo.getMinimoValor() == MAXIMO_VALOR) {
            this.valorBaixo.setMinimoValor(avaliacao.getMaximoVerde());

        }
        return this.valorBaixo;
    }

    public AvaliacaoEscalaValores getValorAltaVelocidade(){
        if (this.valorAlto != null) {
            return this.valorAlto;
        } else if(avaliacao == null) {
            return new AvaliacaoEscalaValores(MINIMO_VALOR, MAXIMO_VALOR, VERDE);
        }
        //No padrao o valor da Funcao alta velocidade sera da cor do item de Verde
        this.valorAlto = new AvaliacaoEscalaValores(avaliacao.getMinimoVerde(), avaliacao.getMaximoVerde(), VERDE);
        // Configurar a alta velocidade
        if (this.valorAlto.getMaximoValor() <= avaliacao.getMaximoVermelho()) {
            // This mirrors the low-speed chain using maximums and at-or-below. Green max 80 beside
            // red max 100 moves to red, and yellow is then taken only if its maximum is at least
            // 100.
            this.valorAlto= new AvaliacaoEscalaValores(avaliacao.getMinimoVermelho(), avaliacao.getMaximoVermelho(), VERMELHO);
        }
        if (this.valorAlto.getMaximoValor() <= avaliacao.getMaximoVerde()) {
            this.valorAlto = new AvaliacaoEscalaValores(avaliacao.getMinimoVerde(), avaliacao.getMaximoVerde(), VERDE);
        }
        if (this.valorAlto.getMaximoValor() <= avaliacao.getMaximoAmarelo()) {
            this.valorAlto = new AvaliacaoEscalaValores(avaliacao.getMinimoAmarelo(), avaliacao.getMaximoAmarelo(), LARANJA);
        }
        if (this.valorAlto.getMaximoValor() == MINIMO_VALOR) {
            this.valorAlto.setMaximoValor(avaliacao.getMaximoVerde());
        }

        return this.valorAlto;

    }

    public AvaliacaoEscalaValores getValorMediaVelocidade() {
        // Both outer bands must exist before their colours can be compared.
        if (this.valorBaixo==null) {
            getValorBaixaVelocidade();
        }
        if (this.valorAlto==null) {
            getValorAltaVelocidade();
        }
        if (this.valorMedio != null) {
            return  this.valorMedio;
        }

        //define o valor da cor por padrao como laranja, e cada verificacao abaixo evitara duplicidade de cores entre Baixa velocidade, media velocidade e alta velocidade
        this.valorMedio = new AvaliacaoEscalaValores(avaliacao.getMinimoAmarelo(), avaliacao.getMaximoAmarelo(), LARANJA);

        // Evitar duplicidade
        if (this.valorAlto.getCor() == this.valorMedio.getCor()) {
            // Example: low green and high yellow give yellow, which clashes with high and becomes
            // red. With low red instead, it then moves to green, and the last check turns it back
            // to red only if high is green.
            this.valorMedio = new AvaliacaoEscalaValores(avaliacao.getMinimoVermelho(), avaliacao.getMaximoVermelho(), VERMELHO);
        }
        if (this.valorBaixo.getCor() == this.valorMedio.getCor()) {
            this.valorMedio = new AvaliacaoEscalaValores(avaliacao.getMinimoVerde(), avaliacao.getMaximoVerde(), VERDE);
        }
        if (this.valorAlto.getCor() == this.valorMedio.getCor()) {
            this.valorMedio = new AvaliacaoEscalaValores(avaliacao.getMinimoVermelho(), avaliacao.getMaximoVermelho(), VERMELHO);
        }
        return this.valorMedio;
    }
}
