/*
 * Frames and exchanges commands with the sync server over one socket. Every packet on the wire is
 * a 4-byte length followed by a frame: CMD_START, a 3-character command code, a flag ('0' for text
 * records, '1' for raw bytes), the payload, and CMD_END. To send, call CommandBegin, append to the
 * builder, then CommandFinalize, or use a CommandMount overload, and then call Send. To read, call
 * Receive and then call CommandGetNextRecord repeatedly, which walks vLastReceivedData using
 * vRecordOffset. Byte counters and the last command codes are updated on every transfer.
 */
package selratia.android.Sync;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import norvavan.android.Data.Utilities.BitConverter;
import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Util.Log;

import selratia.android.Events.CommProcessing;
import selratia.android.Events.CommProcessingArgs;
import selratia.android.Events.CommProcessingListener;

public class SocketManager {

    /**
     * This field is static, so every SocketManager shares one builder. CommandBegin replaces it,
     * and Dispose clears it for all instances.
     */
    public static StringBuilder oStrBuilder;
    public Socket oSrvSocket;
    public DataInputStream oDataStreamIN;
    public DataOutputStream oDataStreamOUT;
    /**
     * Frame markers. CMD_START and CMD_END wrap a whole command, and REC_START and REC_END wrap
     * its record block.
     */
    public final char CMD_START = 0x04;
    public final char CMD_END = 0x05;
    public final char REC_START = 0x02;
    public final char REC_END = 0x03;
    public int numBytesProcessingTarget;
    public long numBytesSent = 0;
    public long numBytesReceived = 0;
    public int numBytesProcessingCount;
    /**
     * The receive buffer is 10 bytes larger than this. A packet longer than the buffer makes
     * ReceiveData stop at the buffer's end and throw.
     */
    public final int BUFFER_SIZE = 262144;
    public byte[] oBufferIN = new byte[BUFFER_SIZE + 10];
    public byte[] oBufferOUT = new byte[BUFFER_SIZE + 10];
    public String vLastReceivedData;
    /**
     * Holds "000" until the first send or receive stores a real 3-character code.
     */
    public String vLastSentCommand = "000";
    public String vLastReceivedCommand = "000";
    public int vLastReceivedDataSize;
    /**
     * Position in vLastReceivedData where the next record search begins. ReceiveData resets it to
     * 0 for each packet.
     */
    public int vRecordOffset;

    public List<CommProcessingListener> oCommProcessingEventList = new ArrayList<CommProcessingListener>();

    public SocketManager(Socket socket) throws IOException {
        oSrvSocket = socket;
        oDataStreamIN = new DataInputStream(oSrvSocket.getInputStream());
        oDataStreamOUT = new DataOutputStream(oSrvSocket.getOutputStream());
    }

    public synchronized void addCommProcessingListener(CommProcessingListener listener) {
        oCommProcessingEventList.add(listener);
    }

    public void Dispose() {
        oBufferIN = null;
        oBufferOUT = null;

        oStrBuilder = null;
        oSrvSocket = null;
    }

    public byte[] getBufferIN() {
        return oBufferIN;
    }

    public int getBytesProcessingCount() {
        return numBytesProcessingCount;
    }

    public String getLastReceivedCommand() {
        return vLastReceivedCommand;
    }

    public int getLastReceivedDataSize() {
        return vLastReceivedDataSize;
    }

    public String getLastSentCommand() {
        return vLastSentCommand;
    }

    public synchronized void removeCommProcessingListener(CommProcessingListener listener) {
        oCommProcessingEventList.remove(listener);
    }

    public void setBytesProcessingCount(int numBytesProcessingCount) {
        this.numBytesProcessingCount = numBytesProcessingCount;
        // Every change to the count notifies listeners together with the current target.
        fireCommProcessingEvent();
    }

    public void setBytesProcessingTarget(int numBytesProcessingTarget) {
        this.numBytesProcessingTarget = numBytesProcessingTarget;
    }

    public final synchronized void fireCommProcessingEvent() {
        CommProcessingArgs args = new CommProcessingArgs();
        args.setBytesProcessingCount(numBytesProcessingCount);
        args.setBytesProcessingTarget(numBytesProcessingTarget);

        CommProcessing oEvt = new CommProcessing(this, args);

        for (CommProcessingListener listener : oCommProcessingEventList) {
            listener.CommProcessingListenerOcurrend(oEvt);
        }
    }

    /**
     * Starts a text frame, with flag '0' after the command code. CommandFinalize must follow
     * before Send, or oBufferOUT still holds the previous frame.
     */
    public void CommandBegin(String command) {
        oStrBuilder = new StringBuilder(BUFFER_SIZE);
        oStrBuilder.append(CMD_START);
        oStrBuilder.append(command);
        oStrBuilder.append('0');
    }

    /**
     * Closes the frame and encodes it as UTF-8, so non-ASCII characters take more than one byte in
     * the packet length.
     */
    public void CommandFinalize() {
        try {
            oStrBuilder.append(CMD_END);
            oBufferOUT = oStrBuilder.toString().getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public void CommandMount(String command, String... records) {
        this.CommandBegin(command);
        oStrBuilder.append(this.RecordMount(records));
        this.CommandFinalize();
    }

    /**
     * Binary frame with flag '1'. The bytes are copied as they are, and a null array gives an
     * empty payload. For command "123" and 2 data bytes, the frame is 0x04 '1' '2' '3' '1' d0 d1
     * 0x05, which is 8 bytes.
     */
    public void CommandMount(String command, byte[] arquivo) {


        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(BUFFER_SIZE);

            byte[] start = (CMD_START + command + '1').getBytes("UTF8");
            bos.write(start, 0, start.length);

            if(arquivo != null)
                bos.write(arquivo, 0, arquivo.length);

            byte[] end = String.valueOf(CMD_END).getBytes("UTF8");
            bos.write(end, 0, end.length);

            oBufferOUT = bos.toByteArray();
            bos.close();


        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }


    /**
     * Joins records with char 8 inside a single REC_START to REC_END block. For example, ("a","b")
     * gives 0x02 a 0x08 b 0x03. No records give an empty string.
     */
    public String RecordMount(String... records) {
        StringBuilder sb = new StringBuilder();

        if (records.length != 0)
            sb.append(REC_START);

        for (String record : records) {
            sb.append(record);
            sb.append((char) 8);
        }

        if (records.length != 0) {
            // Removes the separator added after the last record, just before REC_END is appended.
            sb.delete(sb.length() - 1, sb.length());
            sb.append(REC_END);
        }

        return sb.toString();
    }

    /**
     * Returns true only when a non-empty record was found. The Holder's value is reset to null
     * first, so on a false result it holds null or an empty string.
     */
    public Boolean CommandGetNextRecord(Holder<String> vReturnRecord) {
        int oRecPos = 0;
        vReturnRecord.value = null;

        oRecPos = vLastReceivedData.indexOf(REC_END, vRecordOffset);

        // A position of 0 is not accepted, because the character at vRecordOffset is skipped as
        // the record start marker. That is why the substring begins at vRecordOffset + 1.
        if (oRecPos > 0) {
            vReturnRecord.value = vLastReceivedData.substring(vRecordOffset + 1, oRecPos);
            vRecordOffset = oRecPos + 1;
        }

        if (Primitives.IsNullOrEmpty(vReturnRecord.value))
            vReturnRecord = null;

        return vReturnRecord != null;
    }

    /**
     * Returns the text between the record start and the next REC_END and moves the offset past it.
     * It returns null when no further REC_END exists.
     */
    public String CommandGetNextRecord() {
        int oRecPos = 0;
        String vReturnRecord = null;

        oRecPos = vLastReceivedData.indexOf(REC_END, vRecordOffset);

        if (oRecPos > 0) {
            vReturnRecord = vLastReceivedData.substring(vRecordOffset + 1, oRecPos);
            vRecordOffset = oRecPos + 1;
        }

        return vReturnRecord;
    }

    public void Receive() throws IOException {
        ReceiveData(oBufferIN);
    }

    public void Send() throws IOException {
        SendData(oBufferOUT);
    }

    public final int ReceiveData(byte[] buffer) throws IOException {
        int bytesRecvd = 0;
        int headerBytesRecvd = 0;
        // Clearing the buffer means bytes left from an earlier, longer packet cannot be read as
        // part of this one.
        Arrays.fill(buffer, (byte)0);

        // Reads until all 4 length bytes have arrived, because one read may return fewer bytes.
        // End of stream or a failed read ends the loop and leads to the exception below.
        do {
            bytesRecvd = oDataStreamIN.read(buffer, headerBytesRecvd, 4 - headerBytesRecvd);
            headerBytesRecvd += bytesRecvd;
        } while (headerBytesRecvd < 4 && bytesRecvd > 0);

        if (bytesRecvd <= 0)
            throw new SocketException("Erro while reading packet size from socket");

        // The frame is then read into the buffer from index 0, overwriting the length bytes.
        int totalPacketSize = BitConverter.getLenghtBytes(buffer);
        int packetOffset = 0;

        do {
            // Each read asks only for what remains of the packet, capped at the buffer length.
            bytesRecvd = oDataStreamIN.read(buffer, packetOffset, Math.min(buffer.length, totalPacketSize) - packetOffset);
            packetOffset += Math.max(bytesRecvd, 0);
        } while (bytesRecvd > 0 && packetOffset < totalPacketSize);

        vLastReceivedDataSize = packetOffset;
        numBytesReceived += vLastReceivedDataSize;

        // Thrown both on end of stream before the packet completes and after the byte counters
        // have already been updated.
        if (bytesRecvd <= 0) {
            throw new SocketException("Erro while reading packet data from socket");
        }

        // Bytes 1 to 3 hold the command code, and byte 4 holds the text or binary flag.
        vLastReceivedCommand = new String(buffer, 1, 3, "UTF8");
        vRecordOffset = 0;

        // A 6-byte frame carries no payload, and binary frames are left in oBufferIN. In both
        // cases the record text is null. Otherwise the payload runs from byte 5 up to, but not
        // including, CMD_END, which is size minus 6 bytes.
        if (vLastReceivedDataSize == 6 || (buffer[4] == '1'))
            vLastReceivedData = null;
        else
            vLastReceivedData = new String(buffer, 5, vLastReceivedDataSize - 6, "UTF8");

        return packetOffset;
    }

    public final void SendData(byte[] buffer) throws IOException {
        int bytesSent = 0;
        oDataStreamOUT.write(BitConverter.getLengthBytes(buffer.length), 0, 4);
        oDataStreamOUT.flush();
        // Sends the payload in 8192-byte pieces, flushing after each one. For example, 20000 bytes
        // gives 3 writes of 8192, 8192 and 3616. An exact multiple such as 16384 gives a final
        // write of 0 bytes.
        int numRepeat = (int) Math.floor(buffer.length / 8192) + 1;
        int current = 0;

        for (int i = 0; i < numRepeat; i++) {
            int bytesNeedSend =
                    buffer.length - current >= 8192 ?
                            8192
                            :
                            buffer.length - current;

            oDataStreamOUT.write(buffer, current, bytesNeedSend);
            oDataStreamOUT.flush();
            current += bytesNeedSend;
        }

        bytesSent = buffer.length;
        numBytesSent += bytesSent;
        vLastSentCommand = new String(buffer, 1, 3, "UTF8");
    }

    /**
     * Shutdown errors are only logged, so the streams and the socket are still closed. Errors from
     * close itself do propagate to the caller.
     */
    public void CloseSocket() throws IOException {

        try {
            oSrvSocket.shutdownInput();
            oSrvSocket.shutdownOutput();
        }
        catch (Exception comme) {
            Log.w("PESALES_COMM", "Problemas ao finalizar socket: " + comme.getMessage());
        }

        oDataStreamIN.close();
        oDataStreamOUT.close();
        oSrvSocket.close();
    }
}
