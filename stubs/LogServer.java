// Stand-in for the log server behind http://logs.example/log_upload.php: accepts the crash and
// log reports that CustomExceptionHandler posts (url-encoded form fields filename and stacktrace)
// and stores each one as FOLDER/<filename>, by the base name of its filename field.
// Run: java stubs/LogServer.java FOLDER   (listens on 127.0.0.1 port 80)
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class LogServer {
    public static void main(String[] args) throws Exception {
        Path folder = Files.createDirectories(Path.of(args[0]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/log_upload.php", exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            String name = form.getOrDefault("filename", "").replaceAll(".*[/\\\\]", "");
            int status = 400;
            if ("POST".equals(exchange.getRequestMethod()) && name.matches("[\\w-][\\w.-]*")
                    && form.containsKey("stacktrace")) {
                Files.writeString(folder.resolve(name), form.get("stacktrace"));
                System.out.println("stored " + name);
                status = 200;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.out.println("listening on 127.0.0.1:80");
    }
}
