package qualalor.br.maxpromotorintegador.lib.models;

import qualalor.br.maxpromotorintegador.lib.utils.MaxPromotorIntegradorException;

public interface MaxPromotorListener {

    /**
     * Chamado quando o MaxPromotor não responde ao comando dentro do tempo limite.
     */
    void onCommandTimeout();

    /**
     * Chamado em caso de erro de comunicacao com o MaxPromotor, seja por erro retornado por ele ou por falha ao enviar o comando.
     * @param erro Exception com mais detalhes.
     */
    void onCommunicationError(MaxPromotorIntegradorException erro);

    /**
     * Usado pelo MaxPromotorComandoHelper.responderPesquisas
     */
    interface ResponderPesquisasListener extends MaxPromotorListener {
        /**
         * Chamado quando o MaxPromotor informa, por broadcast, que as pesquisas foram respondidas com sucesso.
         * @param respondeuComSucesso true quando a resposta do MaxPromotor indica sucesso.
         */
        void onAposTentativaResponder(boolean respondeuComSucesso);
    }

    /**
     * Usado pelo MaxPromotorComandoHelper.sincronizar
     */
    interface SincronizacaoListener extends MaxPromotorListener {
        /**
         * Chamado quando o MaxPromotor confirma a sincronização com sucesso.
         */
        void onSincronizacaoResponse();
    }

    /**
     * Recebe a resposta da consulta de quantidade de pesquisas abertas
     */
    interface QuantidadePesquisasListener extends MaxPromotorListener {
        /**
         * Recebe a quantidade de pesquisas abertas para o PDV e data informados
         * @param quantidadePesquisas quantidade de pesquisas abertas
         */
        void onQuantidadePesquisasResponse(int quantidadePesquisas);
    }

    /**
     * Usado pelo MaxPromotorComandoHelper.logar
     */
    interface LoginAttemptListener extends MaxPromotorListener {
        /**
         * Recebe a resposta indicando se o login foi válido ou inválido.
         * @param loginOk true quando o login foi bem sucedido, ou false quando nao.
         */
        void onLoginAttemptResponse(boolean loginOk);
    }

    /**
     * Usado pelo MaxPromotorComandoHelper.verificarIsCargaValida
     */
    interface CargaVerificacaoListener extends MaxPromotorListener {
        /**
         * Recebe a resposta com o boolean indicando se a carga do MaxPromotor é válida.
         * @param isValida true quando a carga é válida, ou false, quando não.
         */
        void onCargaVerificacaoResponse(boolean isValida);
    }

    /**
     * Usado pelo MaxPromotorComandoHelper.verificarIsLogado
     */
    interface LoginVerificacaoListener extends MaxPromotorListener {
        /**
         * Recebe a resposta com o boolean indicando se ha alguem logado no aplicativo.
         * @param isLogado true quando existe alguem logado, ou false, quando nao.
         */
        void onLoginVerificacaoResponse(boolean isLogado);
    }

    /**
     * Recebe a versao do MaxPromotor
     */
    interface VersaoVerificacaoListener extends MaxPromotorListener {
        /**
         * Recebe a resposta com a versao do MaxPromotor.
         * @param versao string com a versao do aplicativo, ou null se nao informada
         */
        void onVersaoVerificacaoResponse(String versao);
    }
}
