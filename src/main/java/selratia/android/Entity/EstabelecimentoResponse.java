/*
 * Typed holder for a nested establishment response: the root has data, data holds a list of
 * Estabelecimento, and each of those carries contact text plus an Empresa and an Endereco. Fields
 * are only read through getters, so they are populated from outside, for example by field-based
 * deserialization.
 */
package selratia.android.Entity;

import java.util.List;

/**
 * Suppresses the inspection that would suggest narrowing the public members' access.
 */
@SuppressWarnings("WeakerAccess")
public class EstabelecimentoResponse {
    public Data data;

    public Data getData() {
        return data;
    }

    /**
     * Static nested classes, unlike the inner classes in Cotacao, so they can be created without
     * an EstabelecimentoResponse instance.
     */
    public static class Data {
        /**
         * Null when the response carried no list; callers need to check before iterating.
         */
        public List<Estabelecimento> estabelecimento;

        public List<Estabelecimento> getEstabelecimento() {
            return estabelecimento;
        }
    }

    public static class Estabelecimento {
        public String dDD1;
        public String situacaoCadastral;
        public Empresa empresa;
        public String nomeFantasia;
        public Endereco endereco;
        public String telefone1;
        public String correioEletronico;

        /**
         * The getter name follows the field dDD1 with the first letter kept lowercase.
         */
        public String getdDD1() {
            return dDD1;
        }

        public String getSituacaoCadastral() {
            return situacaoCadastral;
        }

        public Empresa getEmpresa() {
            return empresa;
        }

        public String getNomeFantasia() {
            return nomeFantasia;
        }

        public Endereco getEndereco() {
            return endereco;
        }

        public String getTelefone1() {
            return telefone1;
        }

        public String getCorreioEletronico() {
            return correioEletronico;
        }
    }

}
