package saf.tecnomix.rest.vo;

import java.util.List;

/**
 * The body POSTed to the Tecnomix event service: {"eventos": [...]}.
 */
public class EventosWrapperVO {

    public List<EventoVO> eventos;

    public List<EventoVO> getEventos() {
        return eventos;
    }

    public void setEventos(List<EventoVO> eventos) {
        this.eventos = eventos;
    }
}
