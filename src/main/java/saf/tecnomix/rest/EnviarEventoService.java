/*
 * Keeps GPS events in the ContentProviderEvento events table and sends them to a web service.
 * inserirEvento writes one row per event, getListaEventosEnviar reads every row back into
 * EventoGps objects, and enviarEventosWebService copies them into EventoVO items inside an
 * EventosWrapperVO and posts them through RestManager. The STATUS_ENVIO column links the last two
 * methods: atualizarTodosEventosEnviados sets it to 'S' for the given IDs, and
 * removerTodosEventosEnviados deletes exactly those rows, so events must be marked before they can
 * be removed.
 */
package saf.tecnomix.rest;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import saf.tecnomix.provider.ContentProviderEvento;
import saf.tecnomix.rest.vo.EventoVO;
import saf.tecnomix.rest.vo.EventosWrapperVO;

public class EnviarEventoService {

	public static final String TAG = "SAF GPS" + EnviarEventoService.class.getSimpleName();
	
	public ContentProviderEvento crGps;
	
	public EnviarEventoService(ContentProviderEvento crGps) {
		this.crGps = crGps;
	}
	
	public void removerTodosEventosEnviados() {
		// Rows that atualizarTodosEventosEnviados never marked keep another status and survive
		// this delete.
		crGps.delete(ContentProviderEvento.T_EVENTOS, "STATUS_ENVIO = 'S'", null);
	}
	
	 /**
	 * Obtem a lista de todos os eventos gravados na tabela de eventos.
	 */
	public List<EventoGps> getListaEventosEnviar() {
		
		List<EventoGps> eventos = new ArrayList<EventoGps>();
		
		try {
			
			// No projection or selection is given, so every row is read whatever its STATUS_ENVIO;
			// each column is then looked up by name.
			Cursor cur = crGps.query(ContentProviderEvento.T_EVENTOS, null, null, null, null);
			
			while (cur.moveToNext()) {
				
				EventoGps gps = new EventoGps();
				
				gps.setId(cur.getInt(cur.getColumnIndex("ID")));
				gps.setLatitude(cur.getDouble(cur.getColumnIndex("LATITUDE")));
				gps.setLongitude(cur.getDouble(cur.getColumnIndex("LONGITUDE")));
				gps.setTipoEvento(cur.getInt(cur.getColumnIndex("TIPO_EVENTO")));
				gps.setCodigoUsuario(cur.getString(cur.getColumnIndex("COD_RCA")));
				gps.setCodigo(cur.getString(cur.getColumnIndex("CODIGO")));
				gps.setCodigoCliente(cur.getString(cur.getColumnIndex("COD_CLIENTE")));
				// DATA holds epoch milliseconds, the value inserirEvento stores from
				// Date.getTime().
				gps.setDataEvento(new Date(cur.getLong(cur.getColumnIndex("DATA"))));
				gps.setObservacao(cur.getString(cur.getColumnIndex("OBSERVACAO")));
				
				eventos.add(gps);
			}
			
			cur.close();
			
			
		} catch (Exception ex) {
			Log.e(TAG, "Erro ao recuperar dados da tabela de evento", ex);
		}
		
		return eventos;
		
	}
	
	/**
	 * Atualizar eventos já enviado.
	 */
	public void atualizarTodosEventosEnviados(List<EventoGps> eventos) {
		
		for (EventoGps e : eventos) {
			
			final ContentValues contentValues = new ContentValues();
			
			//-- Atualizando status de envio
			contentValues.put("STATUS_ENVIO", "S");

			// One update runs per event, matched on the ID read by getListaEventosEnviar; an ID
			// with no matching row changes nothing.
			crGps.update(ContentProviderEvento.T_EVENTOS, contentValues, "ID = ?", new String[]{String.valueOf(e.getId())});
		}
		
	}
	
	/**
	 * Inserir novo evento
	 */
	public void inserirEvento(EventoGps eventoGps) {
		try {

			final ContentValues contentValues = new ContentValues();
			
			contentValues.put("TIPO_EVENTO", eventoGps.getTipoEvento());
			contentValues.put("COD_RCA", eventoGps.getCodigoUsuario());
			// A null event date throws here; the catch below logs it and no row is inserted.
			contentValues.put("DATA", eventoGps.getDataEvento().getTime());
			contentValues.put("LATITUDE", eventoGps.getLatitude());
			contentValues.put("LONGITUDE", eventoGps.getLongitude());
			contentValues.put("CODIGO", eventoGps.getCodigo());
			contentValues.put("COD_CLIENTE", eventoGps.getCodigoCliente());
			contentValues.put("OBSERVACAO", eventoGps.getObservacao());
			
			
			Uri uri = crGps.insert(ContentProviderEvento.T_EVENTOS, contentValues);

			// A null Uri from the provider is not logged as success, and the method still returns
			// normally.
			if(uri != null) {
				Log.i(TAG, "Evento inserido com sucesso" + eventoGps.getLatitude() + " -- " + eventoGps.getLongitude());
			}
		} catch ( final Exception e ) {
			Log.e(TAG, "Erro ao gravar o evento", e);
		}
	}
    
	/**
	 * Envia todos os eventos por via web service.
	 */
	public boolean enviarEventosWebService(List<EventoGps> eventos, String url) {
	    
	    EventosWrapperVO eventosVO = new EventosWrapperVO();
	    
	    eventosVO.setEventos(new ArrayList<EventoVO>());
	    
		// The local ID is not copied, so the payload carries only event data; an empty list still
		// posts an empty wrapper.
		for (EventoGps e : eventos) {
		    
			EventoVO evento = new EventoVO();
			evento.setCodigo(e.getCodigo());
			evento.setCodigoUsuario(e.getCodigoUsuario());
			evento.setDataEvento(e.getDataEvento());
			evento.setLatitude(e.getLatitude());
			evento.setLongitude(e.getLongitude());
			evento.setObservacao(e.getObservacao());
			evento.setTipoEvento(e.getTipoEvento());
			evento.setCodigoCliente(e.getCodigoCliente());
			
			eventosVO.getEventos().add(evento);
		}
		
		try {
			// The returned message is only logged, so any call that does not throw counts as a
			// successful send and returns true.
			String msg = RestManager.makeCall(eventosVO, url, "POST", true, true);
			Log.i(TAG, msg);
			return true;
		} catch (Exception ex) {
			Log.e(TAG, "ERRO AO ENVIAR INFORMAï¿½ï¿½O VIA WEB SERVICE", ex);
			return false;
		}
		
	}
	
}
