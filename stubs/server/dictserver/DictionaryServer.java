/*
 * Stand-in for the dictionary server, which cannot be had here. A plain JDK HTTP server that
 * serves what the app fetches:
 *   /download/android/version.json             data/version.json
 *   /download/android/dictionaries.json        data/dictionaries.json
 *   /download/android/dictionaries/<id>.zip    <id>.csv and Reversed<id>.csv, zipped on request
 *   /download/android/audio/<id>.zip           one short .wav tone per source word of <id>.csv
 * Anything else answers 404. It is not part of the app: tests and the start example start it,
 * and by hand: java stubs/server/dictserver/DictionaryServer.java [port] [data folder]
 */
package dictserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DictionaryServer {

    private static final Pattern ZIP = Pattern.compile("/download/android/(dictionaries|audio)/([A-Za-z0-9_-]+)\\.zip");

    private final File dataDir;

    private DictionaryServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts the server on 127.0.0.1 at the given port (0 picks a free one). */
    public static HttpServer start(int port, File dataDir) throws IOException {
        DictionaryServer handler = new DictionaryServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        HttpServer server = start(port, dataDir);
        System.out.println("Dictionary server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/download/android/version.json") || path.equals("/download/android/dictionaries.json")) {
            File file = new File(dataDir, path.substring(path.lastIndexOf('/') + 1));
            body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } else {
            Matcher zip = ZIP.matcher(path);
            if (zip.matches()) {
                body = zip.group(1).equals("dictionaries") ? dictionaryZip(zip.group(2)) : audioZip(zip.group(2));
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".zip") ? "application/zip" : "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private byte[] dictionaryZip(String id) throws IOException {
        File csv = new File(dataDir, id + ".csv");
        File reversed = new File(dataDir, "Reversed" + id + ".csv");
        if (!csv.isFile() || !reversed.isFile()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : new File[] {csv, reversed}) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private byte[] audioZip(String id) throws IOException {
        File csv = new File(dataDir, id + ".csv");
        if (!csv.isFile()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            int tone = 0;
            for (String line : Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8)) {
                int separator = line.indexOf(';');
                if (separator > 0) {
                    zip.putNextEntry(new ZipEntry(line.substring(0, separator).trim() + ".wav"));
                    zip.write(wav(330 + 20 * tone++));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    /** A quarter second of a sine tone: 8 kHz, 16-bit, mono PCM. */
    private static byte[] wav(int frequency) {
        int rate = 8000;
        int samples = rate / 4;
        int dataSize = samples * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeLe(out, 36 + dataSize, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeLe(out, 16, 4);          // fmt chunk size
        writeLe(out, 1, 2);           // PCM
        writeLe(out, 1, 2);           // mono
        writeLe(out, rate, 4);
        writeLe(out, rate * 2, 4);    // byte rate
        writeLe(out, 2, 2);           // block align
        writeLe(out, 16, 2);          // bits per sample
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeLe(out, dataSize, 4);
        for (int i = 0; i < samples; i++) {
            writeLe(out, (int) (8000 * Math.sin(2 * Math.PI * frequency * i / rate)), 2);
        }
        return out.toByteArray();
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            out.write((value >> (8 * i)) & 0xFF);
        }
    }
}
