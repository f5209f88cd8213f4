package selratia.android.Jornada;

import java.util.List;

/**
 * Data holder for a day's schedule, referenced by ConfiguracaoJornada.HorarioTrabalho.
 */
public class HorarioTrabalho {

    //Se true , então não permitirá que seja cadastrado um registro de horário de almoço.
    public boolean BloqueiaHorarioAlmoco;
    //Períodos que possuem dias de inicio e final sendo a data de final, quando este tem o dia seguinte ao inicial.
    public List<Periodos> Periodos;
    //Descrição dos Horários que serão mostrados na tela do registro de ponto de exportação
    public String DescricaoHorarios;
}
