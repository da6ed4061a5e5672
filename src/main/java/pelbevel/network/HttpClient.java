package pelbevel.network;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Requetes HTTP GET vers les services FDJ. Quand la propriete systeme fdj.url est definie
 * (par exemple http://localhost:8090), chaque requete part vers cette base a la place du schema
 * et de l'hote de l'URL ; le chemin et la requete sont gardes.
 */
public class HttpClient {

    private static final int TIMEOUT_MS = 10000;

    /**
     * Throws on a connection failure or on any status outside 2xx.
     */
    public static String get(String url) throws IOException {
        return new String(getBytes(url), StandardCharsets.UTF_8);
    }

    /**
     * Returns the text of the first entry whose name ends with .csv, in archive order.
     */
    public static String getFirstCsvFromZip(String url) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(getBytes(url)))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.getName().toLowerCase().endsWith(".csv")) {
                    return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        throw new IOException("Aucun fichier CSV dans " + url);
    }

    private static byte[] getBytes(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(adresse(url)).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) throw new IOException("HTTP " + code + " pour " + url);
            try (InputStream in = conn.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String adresse(String url) {
        String base = System.getProperty("fdj.url");
        if (base == null || base.isEmpty()) return url;
        URI u = URI.create(url);
        return base + u.getRawPath() + (u.getRawQuery() != null ? "?" + u.getRawQuery() : "");
    }
}
