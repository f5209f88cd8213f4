/*
 * Decides whether orders may start now under configured business hours, and returns a Portuguese
 * message when they may not. The check only runs when BLOQ_VENDA_FORA_HORARIO_COM is on. Four
 * boundary times and an optional server time zone are read from settings, turned into Calendars
 * for today in that zone, and compared with the current time. The small helpers remove colons from
 * the configured times and format boundaries as two-digit hour and minute for the message.
 */
package selratia.android.utilities

import selratia.android.BLL.Configuracoes
import selratia.android.Entity.OrigemConfiguracoes
import java.util.Calendar
import java.util.TimeZone

/**
 * An empty result means the order is allowed, either because the setting is off or because the
 * current time is inside the hours.
 */
fun validarHorarioComercial(): String {
    val bloqueiaVenda: Boolean =
        Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQ_VENDA_FORA_HORARIO_COM", false)
    var mensagemValidacao = ""
    if (bloqueiaVenda) {
        // Times may be "HH:mm" or "HHmm". After ":" is removed, each value needs at least four
        // digits, or the substring calls below throw; morning end and afternoon start are padded
        // with leading zeros, so their "0" reads as "0000". For example, "08:00" becomes "0800",
        // read as 8 h 0 min.
        val horarioTrabalhoInicioManha = Configuracoes.ObterConfiguracaoString(
            OrigemConfiguracoes.SelraTia,
            "BLOQ_VENDA_FORA_HORARIO_COM_IM",
            "0800"
        ).removerDoublePoint()
        val horarioTrabalhoFimManha = Configuracoes.ObterConfiguracaoString(
            OrigemConfiguracoes.SelraTia,
            "BLOQ_VENDA_FORA_HORARIO_COM_TM",
            "0000"
        ).removerDoublePoint()
        val horarioTrabalhoInicioTarde = Configuracoes.ObterConfiguracaoString(
            OrigemConfiguracoes.SelraTia,
            "BLOQ_VENDA_FORA_HORARIO_COM_IT",
            "0000"
        ).removerDoublePoint()
        val horarioTrabalhoFimTarde = Configuracoes.ObterConfiguracaoString(
            OrigemConfiguracoes.SelraTia,
            "BLOQ_VENDA_FORA_HORARIO_COM_TT",
            "1700"
        ).removerDoublePoint()

        // The default is null, and then the device's default zone is used.
        val fusoHorarioServidor = Configuracoes.ObterConfiguracaoString(
            OrigemConfiguracoes.SelraTia,
            "BLK_CONN_PRIMEIRACONEXAO_TZ",
            null
        )

        // The day is split into two windows only when both the morning end and the afternoon start
        // differ from exactly "0" and "0000". Otherwise one span runs from the morning start to
        // the afternoon end.
        val jornadaTrabalhoCompleta =
            !horarioTrabalhoFimManha.equals("0") && !horarioTrabalhoFimManha.equals("0000") && !horarioTrabalhoInicioTarde.equals(
                "0"
            ) && !horarioTrabalhoInicioTarde.equals("0000")

        // TimeZone.getTimeZone falls back to GMT for an unknown ID instead of throwing, so a
        // misspelled zone gives GMT rather than the default zone.
        val agora =
            if (fusoHorarioServidor != null) try {
                Calendar.getInstance(TimeZone.getTimeZone(fusoHorarioServidor))
            } catch (e: Exception) {
                Calendar.getInstance()
            } else {
                Calendar.getInstance()
            }

        // Each boundary takes today's date and zone from agora plus the configured hour and
        // minute. The comparisons below go through Calendar.compareTo, which orders by instant.
        val calendarioHorarioTrabalhoInicioManha = Calendar.getInstance(agora.timeZone)
        // Calendar.set leaves MILLISECOND unchanged, so each boundary keeps the millisecond from
        // its creation.
        calendarioHorarioTrabalhoInicioManha.set(
            agora.get(Calendar.YEAR),
            agora.get(Calendar.MONTH),
            agora.get(Calendar.DATE),
            horarioTrabalhoInicioManha.substring(0, 2).toInt(),
            horarioTrabalhoInicioManha.substring(2, 4).toInt(),
            0
        )

        val calendarioHorarioTrabalhoFimManha = Calendar.getInstance(agora.timeZone)
        calendarioHorarioTrabalhoFimManha.set(
            agora.get(Calendar.YEAR),
            agora.get(Calendar.MONTH),
            agora.get(Calendar.DATE),
            horarioTrabalhoFimManha.padStart(4, '0').substring(0, 2).toInt(),
            horarioTrabalhoFimManha.padStart(4, '0').substring(2, 4).toInt(),
            0
        )

        val calendarioHorarioTrabalhoInicioTarde = Calendar.getInstance(agora.timeZone)
        calendarioHorarioTrabalhoInicioTarde.set(
            agora.get(Calendar.YEAR),
            agora.get(Calendar.MONTH),
            agora.get(Calendar.DATE),
            horarioTrabalhoInicioTarde.padStart(4, '0').substring(0, 2).toInt(),
            horarioTrabalhoInicioTarde.padStart(4, '0').substring(2, 4).toInt(),
            0
        )

        val calendarioHorarioTrabalhoFimTarde = Calendar.getInstance(agora.timeZone)
        // The afternoon end is not padded and must already have four digits.
        calendarioHorarioTrabalhoFimTarde.set(
            agora.get(Calendar.YEAR),
            agora.get(Calendar.MONTH),
            agora.get(Calendar.DATE),
            horarioTrabalhoFimTarde.substring(0, 2).toInt(),
            horarioTrabalhoFimTarde.substring(2, 4).toInt(),
            0
        )

        if (jornadaTrabalhoCompleta) {
            // The order is allowed inside either window, and boundary instants count as inside
            // because the tests use strict < and >. For example, with 08:00–12:00 and 13:30–17:00,
            // 12:45 fails both windows and gives "(de 08:00 às 12:00 e de 13:30 às 17:00)".
            if (agora < calendarioHorarioTrabalhoInicioManha || agora > calendarioHorarioTrabalhoFimManha) {
                if (agora < calendarioHorarioTrabalhoInicioTarde || agora > calendarioHorarioTrabalhoFimTarde) {
                    mensagemValidacao = "O sistema está parametrizado para permitir que pedidos sejam inciados apenas dentro do horário comercial " +
                            "(de %s às %s e de %s às %s)"
                        .format(
                            obterHoraMinuto(calendarioHorarioTrabalhoInicioManha),
                            obterHoraMinuto(calendarioHorarioTrabalhoFimManha),
                            obterHoraMinuto(calendarioHorarioTrabalhoInicioTarde),
                            obterHoraMinuto(calendarioHorarioTrabalhoFimTarde)
                        )
                }
            }
        } else {
            // For example, with 08:00 and 17:00, 07:59 or 17:01 triggers the message "(de 08:00 às
            // 17:00)".
            if (agora < calendarioHorarioTrabalhoInicioManha || agora > calendarioHorarioTrabalhoFimTarde) {
                mensagemValidacao = "O sistema está parametrizado para permitir que pedidos sejam inciados apenas dentro do horário comercial " +
                        "(de %s às %s)"
                    .format(
                        obterHoraMinuto(calendarioHorarioTrabalhoInicioManha),
                        obterHoraMinuto(calendarioHorarioTrabalhoFimTarde)
                    )
            }
        }
    }
    return mensagemValidacao
}

/**
 * Gives 24-hour "HH:mm" text, so 8 h 5 min becomes "08:05".
 */
fun obterHoraMinuto(calendar: Calendar): String {
    return obterHora(calendar) + ":" + obterMinuto(calendar)
}

fun obterHora(calendar: Calendar): String {
    return obterCampoFormatado(calendar, Calendar.HOUR_OF_DAY)
}

fun obterMinuto(calendar: Calendar): String {
    return obterCampoFormatado(calendar, Calendar.MINUTE)
}

/**
 * Zero-pads to two digits and uses the default locale of String.format.
 */
fun obterCampoFormatado(calendar: Calendar, campo: Int): String {
    return String.format("%02d", calendar.get(campo))
}

/**
 * Removes every colon in the text, not only the hour separator.
 */
fun String.removerDoublePoint(): String {
    return this.replace(":", "")
}
