package saf.tecnomix.rest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import norvavan.android.Data.Utilities.JSONSerializationManager;

/**
 * Plain HTTP calls to the Tecnomix REST service, with JSON bodies.
 */
public class RestManager {

	private static final int TIMEOUT = 30000;

	/**
	 * Calls url with the HTTP method. With enviarCorpo the object goes as the JSON body; with
	 * lerResposta the response body is returned (otherwise ""). A status of 400 or more throws
	 * IOException.
	 */
	public static String makeCall(Object objeto, String url, String metodo, boolean enviarCorpo, boolean lerResposta) throws IOException {
		HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
		try {
			conexao.setRequestMethod(metodo);
			conexao.setConnectTimeout(TIMEOUT);
			conexao.setReadTimeout(TIMEOUT);
			conexao.setRequestProperty("Accept", "application/json");
			if (enviarCorpo) {
				byte[] corpo = JSONSerializationManager.SerializeObject(objeto, null).getBytes("UTF-8");
				conexao.setDoOutput(true);
				conexao.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				conexao.setFixedLengthStreamingMode(corpo.length);
				OutputStream saida = conexao.getOutputStream();
				saida.write(corpo);
				saida.close();
			}
			int status = conexao.getResponseCode();
			if (status >= 400)
				throw new IOException("HTTP " + status + " em " + url);
			if (!lerResposta)
				return "";
			InputStream entrada = conexao.getInputStream();
			ByteArrayOutputStream resposta = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int lidos;
			while ((lidos = entrada.read(buffer)) != -1)
				resposta.write(buffer, 0, lidos);
			entrada.close();
			return resposta.toString("UTF-8");
		} finally {
			conexao.disconnect();
		}
	}
}
