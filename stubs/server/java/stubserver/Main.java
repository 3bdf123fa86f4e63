// Local replacement of the app's web server, for development and tests: command line start.
// Usage: java stubserver.Main [--port 8080] [--comm-port 8081] [--data stubs/server/data.xml] [--quiet]
package stubserver;

import java.nio.file.Path;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        int port = 8080, commPort = 8081;
        Path data = Path.of("stubs/server/data.xml");
        boolean verbose = true;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--comm-port": commPort = Integer.parseInt(args[++i]); break;
                case "--data": data = Path.of(args[++i]); break;
                case "--quiet": verbose = false; break;
                default:
                    System.err.println("Usage: stubserver.Main [--port 8080] [--comm-port 8081] [--data stubs/server/data.xml] [--quiet]");
                    System.exit(2);
            }
        }
        StubServer server = StubServer.start(data, port, commPort);
        server.setVerbose(verbose);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Replacement web server at " + server.getUrl() + " (comm server " + server.getCommServer() + ":"
                + server.getCommPort() + "), data " + data.toAbsolutePath() + ". Ctrl+C stops it.");
        Thread.currentThread().join();
    }
}
