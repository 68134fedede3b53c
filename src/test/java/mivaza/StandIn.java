package mivaza;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Runs stubs/StandInServer.java, the stand-in for the licence and download servers, and points
 * the program's HTTP connections at it through the standard proxy settings.
 */
public final class StandIn implements AutoCloseable {

    private final Process process;
    public final int port;

    public StandIn(String version) throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/StandInServer.java", String.valueOf(port), "stubs/dictionaries",
                version).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = out.readLine();
        if (line == null || !line.contains("listening")) {
            throw new IllegalStateException("stand-in server did not start: " + line);
        }
        proxy(port);
    }

    /**
     * Points the program at a proxy on this machine's port.
     */
    public static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
