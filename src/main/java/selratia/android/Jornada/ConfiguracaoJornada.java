package selratia.android.Jornada;

public class ConfiguracaoJornada {

    //Horário de trabalho para aquela data.
    public HorarioTrabalho HorarioTrabalho;
    //Dia da Semana
    public int DiaSemana;
    //Se true , então este dia da semana é de folga,
    public boolean DiaFolga;

    /**
     * Day names indexed 0 to 6, with Sunday at 0.
     */
    public static final String[] DIASEMANAARRAY = new String[]{"Domingo", "Segunda-Feira", "Terça-Feira", "Quarta-Feira", "Quinta-Feira", "Sexta-Feira", "Sábado"};

}
