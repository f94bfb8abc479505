/*
 * Starts the stand-ins for the app's outside hosts together: BackendServer (REST backend, invites
 * API, version check, media) and RealtimeServer (Pusher), and points the app at them through the
 * one system property galtaren.server.
 */
package replacement;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A running pair: the backend's HTTP at port, the realtime websocket at port + 1. The property
 * galtaren.server holds "127.0.0.1:port"; the app reads it where it picks its hosts.
 */
public class Servers {

    public static final String PROPERTY = "galtaren.server";

    public final BackendServer backend;
    public final RealtimeServer realtime;
    private final String mAddress;

    private Servers(BackendServer backend, RealtimeServer realtime) {
        this.backend = backend;
        this.realtime = realtime;
        mAddress = "127.0.0.1:" + backend.getPort();
    }

    /** Starts both on two consecutive free ports and sets the property. */
    public static Servers start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        for (int attempt = 0; ; attempt++) {
            int port;
            try (ServerSocket first = new ServerSocket(0, 50, loopback);
                 ServerSocket second = new ServerSocket(first.getLocalPort() + 1, 50, loopback)) {
                port = first.getLocalPort();
            } catch (IOException e) {
                if (attempt < 50) continue;
                throw e;
            }
            BackendServer backend = new BackendServer().start(port);
            RealtimeServer realtime = new RealtimeServer(port + 1);
            realtime.start();
            if (!waitForPort(port + 1)) {
                backend.stop();
                if (attempt < 50) continue;
                throw new IOException("realtime server did not start on " + (port + 1));
            }
            backend.setRealtime(realtime);
            Servers servers = new Servers(backend, realtime);
            System.setProperty(PROPERTY, servers.mAddress);
            return servers;
        }
    }

    /** The value of galtaren.server, e.g. 127.0.0.1:40123. */
    public String address() {
        return mAddress;
    }

    /** Stops both, and clears the property if it still names these servers. */
    public void stop() {
        backend.stop();
        // Java-WebSocket 1.3.0's stop() can deadlock with its selector thread while a client is
        // still connected, so it runs on a daemon thread that is waited for a little only.
        Thread stopper = new Thread(() -> {
            try {
                realtime.stop(1000);
            } catch (IOException | InterruptedException e) {
                // stopping anyway
            }
        }, "realtime-stop");
        stopper.setDaemon(true);
        stopper.start();
        try {
            stopper.join(3000);
        } catch (InterruptedException e) {
            // stopping anyway
        }
        if (mAddress.equals(System.getProperty(PROPERTY))) System.clearProperty(PROPERTY);
    }

    private static boolean waitForPort(int port) {
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return true;
            } catch (IOException e) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ie) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Runs both until killed and prints the property to start the app with. An optional argument
     * names a file whose JSON is served as the version-check file.
     */
    public static void main(String[] args) throws Exception {
        Servers servers = start();
        if (args.length > 0) {
            servers.backend.setVersionCheck(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        }
        System.out.println("-D" + PROPERTY + "=" + servers.address());
        Thread.currentThread().join();
    }
}
