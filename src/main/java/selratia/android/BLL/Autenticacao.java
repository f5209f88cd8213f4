package selratia.android.BLL;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import norvavan.android.Data.Utilities.Cryptography;

import org.joda.time.DateTime;

import selratia.android.App;
import selratia.android.Entity.AutorizacaoSenha;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.User;
import selratia.android.Exceptions.DatabaseMismatchException;
import selratia.android.Exceptions.LoginFailedException;
import selratia.android.Jornada.Periodos;
import selratia.android.Jornada.Util;

public class Autenticacao {
    // Propriedades
    public selratia.android.DAL.Autenticacao oAuthDAL;
    public String charlist = "0123456789abcdefghijklmnopqrstuvwxyz";
    public String result = "";

    // Construtor
    public Autenticacao() {
        oAuthDAL = new selratia.android.DAL.Autenticacao();
    }

    /**
     * Calcula os dois digitos verificadores (modulo 11).
     * @param cod codigo base para o calculo
     * @param pesomax peso maximo
     * @return Digito validador
     */
    public static String CalcularDigitoVerificador(String cod, int pesomax) {
        int nTotal = 0;
        int nPeso = 2;
        int nDigito = 0;
        String dv = "";
        int indice = 0;
        int tamanho = 0;

        for (int iter = 1; iter <= 2; iter++) {
            nTotal = 0;
            nPeso = 2;
            tamanho = cod.length();

            for (indice = (tamanho - 1); indice >= 0; indice--) {
                nTotal += (int) (cod.charAt(indice) - '0') * nPeso;
                nPeso = ((nPeso - 1) % pesomax) + 2;
            }
            nTotal = 11 - (nTotal % 11);
            nDigito = (nTotal > 9) ? 0 : nTotal;
            cod += nDigito;
            dv += nDigito;
        }
        return dv;
    }


    /**
     * Gera um numero aleatorio no intervalo informado, usado na chave de desbloqueio.
     * @param MinValue   Valor minimo
     * @param MaxValue  Valor maximo
     * @param generator  gerador de numeros aleatorios
     * @return numero aleatorio entre MinValue e MaxValue (inclusive)
     */
    public static int showRandomInteger(int MinValue, int MaxValue, Random generator)
    {
        if(MinValue > MaxValue)
        {
            throw new IllegalArgumentException("Start cannot exceed End.");
        }
        //get the range, casting to long to avoid overflow problems

        long lMinValue=(long)MinValue;
        long lMaxValue=(long)MaxValue;

        long long_range=lMaxValue - lMinValue + 1;

        // compute a fraction of the range, 0 <= frac < range
        long long_fraction=(long)(long_range * generator.nextDouble());


        int randomNumber =(int)(long_fraction + lMinValue);

        return randomNumber;
    }

    // Metodos publicos

    /**
     * Metodo de autenticacao de usuario Representante.
     * @param  user    usuario a ser validado
     * @param  senha   senha para validacao
     * @throws LoginFailedException caso a senha esteja errada, ou usuario inativo/bloqueado
     */
    public void AutenticarRepresentante(User user, String senha) throws LoginFailedException, DatabaseMismatchException {
        AutenticarUsuario(user, senha);
    }


    /**
     * Autentica o usuario.
     * @param user  usuario a ser autenticado
     * @param senha senha para a autenticacao; null quando a digital (biometria) ja confirmou o usuario
     * @throws LoginFailedException caso a senha seja invalida, usuario bloqueado/inativo ou fora da jornada
     */
    public final void AutenticarUsuario(User user, String senha) throws LoginFailedException {

        boolean podeEntrar = false;
        String jornadaMsg = "";

        Boolean utilizarCalendario = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZAR_CALENDARIO_WINTHOR589", false);
        boolean utilizaJornada = Util.isExibeJornada();
        if (utilizaJornada && Util.getUsuarioJornada() != null && !Configuracoes.ObterConfiguracaoRegistroBoolean("desabilitarJornada",false)
                && Util.getParametros(App.getAppContext()).bloqueiaInicio){
            podeEntrar = !Util.isDiaFolga(App.getAppContext()) && (!utilizarCalendario || Configuracoes.verificaDiaUtil());
            if (!podeEntrar) {
                jornadaMsg = "Hoje é seu dia de folga. Não é possível abrir o sistema.";
            }

            Periodos primeiroParaDia = Util.getPrimeiroEvento(App.getAppContext());
            if (primeiroParaDia != null && Util.isAntesEntrada(primeiroParaDia)) {
                podeEntrar = false;
                jornadaMsg = "Não é possível entrar no sistema. Seu período de trabalho inicia às " + primeiroParaDia.HorarioEntrada + " Horas";
            }

            Periodos ultimoDoDia = Util.getUltimoEvento(App.getAppContext());
            if (ultimoDoDia != null) {
                if (Util.isDepoisSaida(ultimoDoDia)) {
                    podeEntrar = false;
                    jornadaMsg = "Não é possível entrar no sistema. Seu período de trabalho termina às " + ultimoDoDia.HorarioSaida + " Horas";
                }
            }
        }else{
            podeEntrar = true;
        }
        Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia,"CURRENTSCHEMAVERSION", 0);
        boolean blApenasStatusInativo = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,"BLOQ_APENAS_STATUS_INATIVO", false);
        // Gerar a senha a crptografar
        Cryptography c = new Cryptography();

        boolean desabilitarSenha = Configuracoes.ObterConfiguracaoRegistroBoolean("desabilitarSenha", false);

        if (user == null) {
            throw new LoginFailedException("Usuário não encontrado");
        } else if (user.getStatus() == User.StatusUsuario.Inativo) {
            throw new LoginFailedException("Usuário Inativo", 2);
        } else if (user.getStatus() == User.StatusUsuario.Bloqueado && !blApenasStatusInativo) {
            throw new LoginFailedException("Usuário Bloqueado", 1);
        } else if (!desabilitarSenha && senha != null && !user.getPassword().trim().equals(c.Encrypt(senha).trim())) {
            throw new LoginFailedException("Senha Inválida");
        } else if (!(podeEntrar)) {
            throw new LoginFailedException(jornadaMsg, 3);
        }
    }

    /**
     * Carrega o usuario
     * @return usuario retornado da consulta
     */
    public User CarregarUsuario(Boolean carregarPermissoes) {
        User result = this.oAuthDAL.CarregarUsuario();
        if (result != null) {
            if (carregarPermissoes) {
                result.setPermissoesAcessoRotinas(this.oAuthDAL.CarregarPermissoesAcessoRotinas(result));
                result.setPermissoesAcessoDados(this.oAuthDAL.CarregarPermissoesAcessoDados(result));
            }
            Users oUsuarioBLL = new Users();
            result.setAcessoEntidades(oUsuarioBLL.CarregarPermissoesEntidades(result.getId()));
            oUsuarioBLL.Dispose();
            oUsuarioBLL = null;
            result.setCodigoEmpresa(Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia,"CODIGOCLIENTE", -10));
            preencherInformacoesUsuario(result);
        } else {
            return null;
        }
        return result;
    }

    public void preencherInformacoesUsuario(User oUser) {
        this.oAuthDAL.preencherInformacoesUsuario(oUser);
    }

    /**
     * Destruir objeto da classe Auth
     */
    public void Dispose() {
        this.oAuthDAL.Dispose();
        this.oAuthDAL = null;
    }

    // Bloqueio

    public enum TipoDesbloqueio { CONEXAO,ROTEIRIZACAO,CHECKOUT,CHECKIN,HORARIOALMOCO,ACESSOSYS,CHECKINCOMAJUSTE,CLIENTEINADIMPLENTE}

    /**
     * Gera o codigo necessario para o bloqueio/permissao
     * @param tipo   tipo de permissao a ser solicitado
     */
    public String ObterSenhaDesbloqueio(User user, TipoDesbloqueio tipo) {
        StringBuilder senhaDesbloqueio = new StringBuilder(10);
        Random random = new Random();
        senhaDesbloqueio.append(String.format("%d", user.getId()));
        senhaDesbloqueio.append("4");
        senhaDesbloqueio.append(String.format("%03d", showRandomInteger(1, 999, random)));
        switch (tipo) {
            case CONEXAO:
                senhaDesbloqueio.append("1");
                break;
            case ROTEIRIZACAO:
                senhaDesbloqueio.append("2");
                break;
            case CHECKOUT:
                senhaDesbloqueio.append("3");
                break;
            case CHECKIN:
                senhaDesbloqueio.append("4");
                break;
            case HORARIOALMOCO:
                senhaDesbloqueio.append("6");
                break;
            case ACESSOSYS:
                senhaDesbloqueio.append("7");
                break;
            case CHECKINCOMAJUSTE:
                senhaDesbloqueio.append("8");
                break;
            case CLIENTEINADIMPLENTE:
                break;
        }
        String dv = CalcularDigitoVerificador(senhaDesbloqueio.toString(), 10);
        senhaDesbloqueio.append(dv);

        return senhaDesbloqueio.toString();
    }

    /**
     * Gera o codigo novo de desbloqueio/permissao
     * @param  tipo  tipo de permissao a ser solicitado
     * @param codAutorizacao codigo da autorizacao a compor o codigo
     */
    public String ObterSenhaDesbloqueio(User user, TipoDesbloqueio tipo, int codAutorizacao) {
        StringBuilder senhaDesbloqueio = new StringBuilder(13);
        Random random = new Random();

        senhaDesbloqueio.append(String.format("%d", user.getId()));
        senhaDesbloqueio.append(String.format("%06d", codAutorizacao));
        senhaDesbloqueio.append(String.format("%d", showRandomInteger(0, 9, random)));

        switch (tipo) {
            case CONEXAO:
                senhaDesbloqueio.append("1");
                break;
            case ROTEIRIZACAO:
                senhaDesbloqueio.append("2");
                break;
            case CHECKOUT:
                senhaDesbloqueio.append("3");
                break;
            case CHECKIN:
                senhaDesbloqueio.append("4");
                break;
            case HORARIOALMOCO:
                senhaDesbloqueio.append("6");
                break;
            case ACESSOSYS:
                senhaDesbloqueio.append("7");
                break;
            case CHECKINCOMAJUSTE:
                senhaDesbloqueio.append("8");
                break;
        }
        String dv = CalcularDigitoVerificador(senhaDesbloqueio.toString(), 13);
        senhaDesbloqueio.append(dv);
        String key = Configuracoes.ObterConfiguracoesRegistro().getDeviceSerialNumber().substring(0, 4);
        // converter o numero de base10 para 36
        BigInteger number = new BigInteger(senhaDesbloqueio.toString());
        String convertNumberBase36 = number.toString(36).toUpperCase();

        return (convertNumberBase36 + key).toUpperCase();

    }


    /**
     * Valida a senha de desbloqueio informada
     * @param senhaCompleta codigo completo
     * @param senhaInformada senha de desbloqueio
     * @return mensagem de erro, ou null se o codigo for valido
     */
    public String ValidarCodigoDesbloqueio(User user, String senhaCompleta, String senhaInformada) {
        String retorno = null;
        if (senhaInformada.length() < 9) {
            retorno = "Código de desbloqueio incompleto. Ele deve conter 9 dígitos.";
        } else {
            // Obter a parte fixa
            String parteFixa = senhaCompleta.substring(senhaCompleta.length() - 6, senhaCompleta.length() - 2);

            // Ir para a parte informada
            String parteInformada = senhaInformada.substring(0, 7);
            // Calcular o dv
            String dv = CalcularDigitoVerificador(parteFixa + parteInformada, 11);

            // Validar o dv
            if (!senhaInformada.substring(7, 9).equals(dv)) {
                retorno = "Codigo de desbloqueio inválido. Confira o código e tente novamente.";
            }
        }
        return retorno;
    }

    public boolean isNumeric(String str)
    {
        return str != null && str.matches("[-+]?\\d*\\.?\\d+");
    }

    /**
     * Valida o codigo de desbloqueio com o novo padrao
     * @param senhaCompleta código completo
     * @param senhaInformada senha informada pelo usuario
     * @return mensagem de erro, ou null se o codigo for valido
     */
    public String ValidarCodigoDesbloqueio(String senhaCompleta, String senhaInformada, String codAutorizacao) {

        String retorno = null;
        boolean isNumeric = isNumeric(senhaInformada);
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
        Date data = new Date();
        String dateFormatada = sdf.format(data);
        if (isNumeric) {
            // validar a senha antiga
            if (senhaInformada.length() < 9) {
                retorno = "Código de desbloqueio incompleto. Ele deve conter 9 dígitos.";
            } else {

                String servidorDecode = senhaCompleta.substring(0, senhaCompleta.length() - 4);
                String servidorDecod36 = new BigInteger(servidorDecode, 36).toString();

                // Obter a parte fixa
                String parteFixa = servidorDecod36.substring(servidorDecod36.length() - 4, servidorDecod36.length() - 3);

                // Ir para a parte informada
                String parteInformada = senhaInformada.substring(0, 7);
                // Calcular o dv
                String dv = CalcularDigitoVerificador(parteFixa + parteInformada, 11);

                // Validar o dv
                if (!senhaInformada.substring(7, 9).equals(dv)) {
                    retorno = "Codigo de desbloqueio inválido. Confira o código e tente novamente.";
                }
            }
        } else {
            // validar a senha nova
            try {


                String servidorDecod36 = new BigInteger(senhaInformada, 36).toString();

                String dataServidor = servidorDecod36.substring(1, 7);

                // Lanca excecao (codigo invalido) se o codigo for curto demais
                servidorDecod36.substring(12, 13);

                dateFormatada = sdf.format(data);
                if (!dateFormatada.equals(dataServidor)) {
                    retorno = "Codigo de desbloqueio inválido. Senha expirada.";
                }
            } catch (Exception oError) {
                retorno = "Codigo de desbloqueio inválido. Confira o código e tente novamente.";
            }
        }
        return retorno;
    }

    public void SalvarDataValidadeDesbloqueio(String senha) {

        String time = "";

        if (isNumeric(senha)){
            time = senha.substring(3, 7);
            DateTime dataValidade = new DateTime().plusMinutes(Integer.parseInt(time));
            this.oAuthDAL.SalvarDataValidadeDesbloqueio(dataValidade.toDate());
        } else {
            String servidorHex = new BigInteger(senha, 36).toString();
            time = servidorHex.substring(7, 11);
            DateTime dataValidade = new DateTime().plusMinutes(Integer.parseInt(time));
            this.oAuthDAL.SalvarDataValidadeDesbloqueio(dataValidade.toDate());
        }

    }

    public void salvarAutorizacaoSenha(AutorizacaoSenha autorizacaoSenha){
        this.oAuthDAL.salvarAutorizacaoSenha(autorizacaoSenha);
    }

    public void salvarContraSenha(int idUsuario, String tipo, String dataHora){
        this.oAuthDAL.salvarContraSenha(idUsuario, tipo, dataHora);
    }

    public void alterarStatuCodLiberacao(int idUsuario, String sessaoToken){
        this.oAuthDAL.alterarStatuCodLiberacao(idUsuario, sessaoToken);
    }

    public AutorizacaoSenha getAutorizacaoSenha(int idUsuario, int sequencial){
        return this.oAuthDAL.getAutorizacaoSenha(idUsuario, sequencial);
    }

    public List<AutorizacaoSenha> getAutorizacoesPendentes() {
        return this.oAuthDAL.getAutorizacoesPendentes();
    }
}
