// Stand-in for the app's token-registration server, not the real service: a small local HTTP
// server that records the tokens posted to /register. Start by hand with: java tokenserver.TokenServer <port>
package tokenserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TokenServer {

    private final ServerSocket serverSocket;
    private final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean refusing;

    public TokenServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The tokens recorded so far, oldest first. */
    public List<String> getTokens() {
        synchronized (tokens) {
            return new ArrayList<>(tokens);
        }
    }

    /** While set, every registration is answered 500 and nothing is recorded. */
    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    /** Serves on a background thread until stop. */
    public void start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "TokenServer");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                handle(socket);
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    System.err.println("TokenServer: " + e);
                }
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String requestLine = readLine(in);
        int length = 0;
        String header;
        while ((header = readLine(in)) != null && !header.isEmpty()) {
            int colon = header.indexOf(':');
            if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(header.substring(colon + 1).trim());
            }
        }
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }

        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        if (parts.length < 2 || !parts[0].equals("POST") || !parts[1].equals("/register")) {
            answer(socket, 404, "Not Found");
            return;
        }
        if (refusing) {
            answer(socket, 500, "Refused");
            return;
        }
        String token = null;
        for (String pair : new String(body, 0, read, StandardCharsets.UTF_8).split("&")) {
            if (pair.startsWith("token=")) {
                token = URLDecoder.decode(pair.substring("token=".length()), "UTF-8");
            }
        }
        if (token == null || token.isEmpty()) {
            answer(socket, 400, "No token");
            return;
        }
        tokens.add(token);
        answer(socket, 200, "OK");
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }

    private static void answer(Socket socket, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + code + " " + text + "\r\n"
                + "Content-Type: text/plain; charset=utf-8\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        OutputStream out = socket.getOutputStream();
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    public static void main(String[] args) throws IOException {
        TokenServer server = new TokenServer(Integer.parseInt(args[0]));
        System.out.println("Token server on http://127.0.0.1:" + server.getPort() + "/register");
        server.serve();
    }
}
