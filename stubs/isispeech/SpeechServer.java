/*
 * Stand-in for the ISi speech server, which cannot be had here: a plain WebSocket server on this
 * machine (java sockets, RFC 6455 text frames) speaking the session protocol that
 * WebSocketISiSpeechDataToServer uses: init-session, decode (base64 of raw 16 kHz 16-bit mono
 * PCM), flush, end-session. It recognises no speech: it measures the recording, takes a silent one
 * as nothing said and otherwise asks its operator (the Ear) what was said. The answer to flush
 * carries those words as ASR[0].HYP_0, with the recording's duration and RMS level.
 *
 * Start it with: java stubs/isispeech/SpeechServer.java [port] (default 8765); it then asks on the
 * console for the words of each recording. The app's setting isispeech_server must point at
 * ws://127.0.0.1:<port>/ws/hsa-asl-server.
 */
package isispeech;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechServer implements Closeable {

    /** Says which words were spoken in a recording that is not silent. */
    public interface Ear {
        String hear(double seconds, double rms) throws IOException;
    }

    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final int SAMPLE_RATE = 16000;
    /** Below this RMS (about -50 dBFS of 16-bit samples) a recording counts as silence. */
    private static final double SILENCE_RMS = 100;

    private final ServerSocket serverSocket;
    private final Ear ear;

    public SpeechServer(int port, Ear ear) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.ear = ear;
        Thread acceptor = new Thread(this::accept, "SpeechServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        new SpeechServer(port, (seconds, rms) -> {
            System.out.printf(Locale.ROOT, "Aufnahme %.2f s, RMS %.0f. Was wurde gesagt? ", seconds, rms);
            String line = console.readLine();
            return line == null ? "" : line;
        });
        System.out.println("ISi speech stand-in on ws://127.0.0.1:" + port + "/ws/hsa-asl-server");
        new CountDownLatch(1).await();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                new Thread(() -> serve(socket), "SpeechServer session").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            String key = null;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in))
                if (line.toLowerCase(Locale.ROOT).startsWith("sec-websocket-key:"))
                    key = line.substring(line.indexOf(':') + 1).trim();
            if (key == null) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + WEBSOCKET_GUID).getBytes(StandardCharsets.US_ASCII)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();

            Session session = new Session();
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int head = in.readUnsignedByte();
                int second = in.readUnsignedByte();
                int opcode = head & 0x0F;
                long length = second & 0x7F;
                if (length == 126)
                    length = in.readUnsignedShort();
                else if (length == 127)
                    length = in.readLong();
                byte[] mask = new byte[4];
                if ((second & 0x80) != 0)
                    in.readFully(mask);
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++)
                    payload[i] ^= mask[i & 3];
                if (opcode == 8) {
                    send(out, 8, payload.length >= 2 ? new byte[]{payload[0], payload[1]} : new byte[0]);
                    return;
                } else if (opcode == 9) {
                    send(out, 10, payload);
                } else if (opcode == 0 || opcode == 1) {
                    message.write(payload);
                    if ((head & 0x80) != 0) {
                        String reply = session.handle(message.toString("UTF-8"));
                        message.reset();
                        send(out, 1, reply.getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            // the client went away; its session ends with the connection
        }
    }

    /** One client's session: the parameters of init-session and the audio of its decode commands. */
    private class Session {
        String user = "", model = "";
        int precision = 2;
        List<String> features = new ArrayList<>();
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();

        String handle(String json) throws IOException {
            String command = string(json, "command");
            if ("init-session".equals(command)) {
                user = string(json, "user");
                model = string(json, "model");
                Matcher p = Pattern.compile("\"precision\"\\s*:\\s*(\\d+)").matcher(json);
                if (p.find())
                    precision = Integer.parseInt(p.group(1));
                Matcher f = Pattern.compile("\"features\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(json);
                if (f.find())
                    for (String name : f.group(1).split(","))
                        if (name.trim().startsWith("\""))
                            features.add(stringAt(name.trim(), 1));
                audio.reset();
                return status(command, "SUCCESS");
            } else if ("decode".equals(command)) {
                audio.write(Base64.getMimeDecoder().decode(string(json, "data")));
                return status(command, "SUCCESS");
            } else if ("flush".equals(command)) {
                return result();
            } else if ("end-session".equals(command)) {
                return status(command, "SUCCESS");
            }
            return status(command, "ERROR");
        }

        /** The words heard in the audio so far, as the summary the client reads. */
        private String result() throws IOException {
            ByteBuffer pcm = ByteBuffer.wrap(audio.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            int samples = pcm.remaining() / 2;
            double sum = 0;
            for (int i = 0; i < samples; i++) {
                double sample = pcm.getShort();
                sum += sample * sample;
            }
            double rms = samples == 0 ? 0 : Math.sqrt(sum / samples);
            double seconds = samples / (double) SAMPLE_RATE;
            audio.reset();
            List<String> words = new ArrayList<>();
            if (rms >= SILENCE_RMS)
                for (String word : ear.hear(seconds, rms).trim().split("\\s+"))
                    if (!word.isEmpty())
                        words.add(word);

            String format = "%." + precision + "f";
            StringBuilder sb = new StringBuilder("{\"command\":\"flush\",\"status\":\"SUCCESS\"");
            sb.append(",\"user\":").append(quote(user)).append(",\"model\":").append(quote(model));
            sb.append(",\"features\":").append(array(features));
            sb.append(",\"duration\":").append(String.format(Locale.ROOT, format, seconds));
            sb.append(",\"RMS\":").append(String.format(Locale.ROOT, format, rms));
            sb.append(",\"ASR\":[");
            if (!words.isEmpty())
                sb.append("{\"HYP_0\":").append(array(words)).append('}');
            return sb.append("]}").toString();
        }
    }

    private static String status(String command, String status) {
        return "{\"command\":" + quote(command == null ? "" : command) + ",\"status\":\"" + status + "\"}";
    }

    /** The string value of key in a flat JSON object, or null. */
    private static String string(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"").matcher(json);
        return m.find() ? stringAt(json, m.end()) : null;
    }

    /** The JSON string whose text starts at start (after its opening quote), unescaped. */
    private static String stringAt(String json, int start) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"')
                break;
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = json.charAt(++i);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u': sb.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16)); i += 4; break;
                default: sb.append(e);
            }
        }
        return sb.toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                sb.append('\\').append(c);
            else if (c < 0x20)
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            else
                sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static String array(List<String> items) {
        StringBuilder sb = new StringBuilder("[");
        for (String item : items)
            sb.append(sb.length() > 1 ? "," : "").append(quote(item));
        return sb.append(']').toString();
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0)
                throw new IOException("connection closed");
            if (c != '\r')
                sb.append((char) c);
        }
        return sb.toString();
    }

    private static void send(OutputStream out, int opcode, byte[] payload) throws IOException {
        out.write(0x80 | opcode);
        if (payload.length < 126) {
            out.write(payload.length);
        } else if (payload.length < 65536) {
            out.write(126);
            out.write(payload.length >> 8);
            out.write(payload.length & 0xFF);
        } else {
            out.write(127);
            out.write(ByteBuffer.allocate(8).putLong(payload.length).array());
        }
        out.write(payload);
        out.flush();
    }
}
