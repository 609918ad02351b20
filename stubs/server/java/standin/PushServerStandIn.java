// Stand-in for the push server: not the vendor's code; it speaks the long-connection protocol the app's push SDK uses.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Push server on 127.0.0.1. Frames are 0xFFFF, a signed big-endian short length and that many bytes of UTF-8 JSON.
 * A client logs in with svc 1 and gets svc 2 with the heartbeat interval ("alive", seconds); svc 4 is answered with
 * svc 4; svc 6 messages handed to {@link #send} go to every logged-in client (or wait for the next login); the
 * client acknowledges each with svc 7. Every frame a client sends is kept in {@link #received}.
 */
public class PushServerStandIn implements Closeable {
    private final ServerSocket serverSocket;
    private final int alive;
    private final List<Connection> loggedIn = new CopyOnWriteArrayList<>();
    private final List<String> waiting = new ArrayList<>();
    public final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

    public PushServerStandIn(int port, int alive) throws IOException {
        this.alive = alive;
        serverSocket = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "push-server-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Hands a message to the clients: svc 6 is filled in when missing. */
    public void send(String json) throws IOException {
        JsonObject message = JsonParser.parseString(json).getAsJsonObject();
        if (!message.has("svc")) {
            message.addProperty("svc", 6);
        }
        String frame = message.toString();
        synchronized (waiting) {
            if (loggedIn.isEmpty()) {
                waiting.add(frame);
                return;
            }
        }
        for (Connection connection : loggedIn) {
            connection.write(frame.getBytes(StandardCharsets.UTF_8), true);
        }
    }

    /** Writes bytes as they are to every logged-in client (a frame that breaks the rules). */
    public void sendBytes(byte[] bytes) throws IOException {
        for (Connection connection : loggedIn) {
            connection.write(bytes, false);
        }
    }

    /** The next frame a client sent, or null after the timeout. */
    public JsonObject next(long millis) throws InterruptedException {
        return received.poll(millis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Connection connection : loggedIn) {
            connection.socket.close();
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Connection connection = new Connection(serverSocket.accept());
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        connection.readLoop();
                    }
                }, "push-server-read");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private class Connection {
        final Socket socket;
        final OutputStream out;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    if (in.readShort() != (short) 0xFFFF) {
                        throw new IOException("frame header is not FFFF");
                    }
                    byte[] body = new byte[in.readShort()];
                    in.readFully(body);
                    JsonObject frame = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    received.add(frame);
                    answer(frame);
                }
            } catch (Exception e) {
                loggedIn.remove(this);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        void answer(JsonObject frame) throws IOException {
            int svc = frame.get("svc").getAsInt();
            if (svc == 1) {
                write(("{\"svc\":2,\"alive\":" + alive + "}").getBytes(StandardCharsets.UTF_8), true);
                List<String> frames;
                synchronized (waiting) {
                    loggedIn.add(this);
                    frames = new ArrayList<>(waiting);
                    waiting.clear();
                }
                for (String waitingFrame : frames) {
                    write(waitingFrame.getBytes(StandardCharsets.UTF_8), true);
                }
            } else if (svc == 4) {
                write("{\"svc\":4}".getBytes(StandardCharsets.UTF_8), true);
            }
        }

        synchronized void write(byte[] bytes, boolean framed) throws IOException {
            DataOutputStream data = new DataOutputStream(out);
            if (framed) {
                data.writeShort(0xFFFF);
                data.writeShort(bytes.length);
            }
            data.write(bytes);
            data.flush();
        }
    }
}
