package selratia.android;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Servers of this machine for the tests. The sync server speaks the socket protocol up to the
 * licence check and always refuses it; the SOAP server answers the services that check no licence.
 */
public final class ServidorDeTeste {

    /** The text fields of the frames the device sent to the sync server, one entry a frame: command first. */
    public static final List<String[]> recebidos = new ArrayList<>();
    public static final List<String> pedidosSoap = new ArrayList<>();
    public static final List<String> pedidosRest = new ArrayList<>();

    /**
     * Listens on a free port and, for one connection, greets the device (010, 012), reads its
     * 013 and answers with a refusal (900) carrying mensagem. Returns the port.
     */
    public static int sincronizacaoQueRecusa(final String mensagem) throws IOException {
        recebidos.clear();
        final ServerSocket servidor = new ServerSocket(0);
        new Thread(() -> {
            try (ServerSocket s = servidor; Socket conexao = s.accept()) {
                conexao.setSoTimeout(20000);
                OutputStream saida = conexao.getOutputStream();
                DataInputStream entrada = new DataInputStream(conexao.getInputStream());
                enviar(saida, "010", "1\b638396640000000000");
                receber(entrada);
                enviar(saida, "012", "");
                receber(entrada);
                enviar(saida, "900", "S\b" + mensagem);
                receber(entrada);
            } catch (IOException ignored) {
            }
        }).start();
        return servidor.getLocalPort();
    }

    static void enviar(OutputStream saida, String comando, String texto) throws IOException {
        byte[] corpo = ("\u0004" + comando + "0\u0002" + texto + "\u0003\u0005").getBytes(StandardCharsets.UTF_8);
        int n = corpo.length;
        saida.write(new byte[]{(byte) n, (byte) (n >>> 8), (byte) (n >>> 16), (byte) (n >>> 24)});
        saida.write(corpo);
        saida.flush();
    }

    static void receber(DataInputStream entrada) throws IOException {
        byte[] tamanho = new byte[4];
        entrada.readFully(tamanho);
        byte[] corpo = new byte[(tamanho[0] & 0xFF) | (tamanho[1] & 0xFF) << 8 | (tamanho[2] & 0xFF) << 16 | (tamanho[3] & 0xFF) << 24];
        entrada.readFully(corpo);
        String texto = new String(corpo, 5, corpo.length - 6, StandardCharsets.UTF_8).replace("\u0002", "").replace("\u0003", "");
        String comando = new String(corpo, 1, 3, StandardCharsets.UTF_8);
        synchronized (recebidos) {
            recebidos.add((comando + "\b" + texto).split("\b", -1));
        }
    }

    /**
     * Answers every SOAP call on a free port with resultado as the method's result, and keeps the
     * request bodies. Returns the port.
     */
    public static int soap(final String resultado) throws IOException {
        pedidosSoap.clear();
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", troca -> {
            String pedido = new Scanner(troca.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            synchronized (pedidosSoap) {
                pedidosSoap.add(troca.getRequestURI().getPath() + " " + pedido);
            }
            String metodo = troca.getRequestHeaders().getFirst("SOAPAction").replaceAll(".*/|\"", "");
            byte[] resposta = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><" + metodo
                    + "Response xmlns=\"http://tempuri.org/\"><" + metodo + "Result>" + resultado.replace("&", "&amp;").replace("<", "&lt;")
                    + "</" + metodo + "Result></" + metodo + "Response></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            troca.sendResponseHeaders(200, resposta.length);
            troca.getResponseBody().write(resposta);
            troca.close();
        });
        servidor.start();
        return servidor.getAddress().getPort();
    }

    /**
     * Answers each HTTP call on a free port with the JSON that resposta gives for its path and body
     * (not found when null), and keeps the paths with their bodies. Returns the port.
     */
    public static int rest(final java.util.function.BinaryOperator<String> resposta) throws IOException {
        pedidosRest.clear();
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", troca -> {
            Scanner leitor = new Scanner(troca.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String caminho = troca.getRequestURI().getPath(), corpo = leitor.hasNext() ? leitor.next() : "";
            synchronized (pedidosRest) {
                pedidosRest.add(caminho + " " + corpo);
            }
            String json = resposta.apply(caminho, corpo);
            byte[] bytes = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            troca.sendResponseHeaders(json == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            troca.getResponseBody().write(bytes);
            troca.close();
        });
        servidor.start();
        return servidor.getAddress().getPort();
    }
}
