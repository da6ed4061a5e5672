package pelbevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

/**
 * Serveur HTTP des tests, a la place des services FDJ : fdj.url pointe sur lui. Chaque reponse
 * est donnee pour un morceau de l'adresse demandee ; le reste repond 404.
 */
public class ServeurFdj implements AutoCloseable {

    public static final int ANNEE = Calendar.getInstance().get(Calendar.YEAR);
    public static final String ARCHIVE = "loto_" + ANNEE + ".zip";

    private final Map<String, byte[]> reponses = new ConcurrentHashMap<>();
    private final HttpServer serveur;

    public ServeurFdj() throws IOException {
        serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serveur.createContext("/", ex -> {
            byte[] corps = null;
            for (Map.Entry<String, byte[]> r : reponses.entrySet())
                if (ex.getRequestURI().toString().contains(r.getKey())) corps = r.getValue();
            ex.sendResponseHeaders(corps != null ? 200 : 404, corps != null ? corps.length : -1);
            try (OutputStream out = ex.getResponseBody()) { if (corps != null) out.write(corps); }
        });
        serveur.start();
        System.setProperty("fdj.url", "http://127.0.0.1:" + serveur.getAddress().getPort());
    }

    public ServeurFdj repondre(String morceau, String texte) {
        reponses.put(morceau, texte.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public ServeurFdj archive(String csv) {
        ByteArrayOutputStream octets = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(octets)) {
            zip.putNextEntry(new ZipEntry("lisez-moi.txt"));
            zip.putNextEntry(new ZipEntry("loto.csv"));
            zip.write(csv.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        reponses.put(ARCHIVE, octets.toByteArray());
        return this;
    }

    /**
     * Dernier tirage #150 du 16/12 (1 2 7 8 9, chance 3, 13 M), prochain jackpot 14 M, et une
     * archive de trois tirages du plus ancien au plus recent, le dernier compris.
     */
    public ServeurFdj donneesTypes() {
        return repondre("current=true", "{\"draws\":[{\"drawNumber\":150,\"plannedAt\":\"2026-12-16T20:25:00+01:00\","
                + "\"winningCombination\":[1,2,7,8,9],\"winningChance\":3,\"jackpot\":13000000}]}")
            .repondre("from_planned_at", "{\"draws\":[{\"drawNumber\":151,\"jackpot\":14000000}]}")
            .archive("annee_numero_de_tirage;date_de_tirage;boule_1;boule_2;boule_3;boule_4;boule_5;numero_chance\n"
                + "148;12/12/2026;1;2;3;4;5;1\n149;14/12/2026;1;2;3;4;6;2\n150;16/12/2026;1;2;7;8;9;3\n");
    }

    /** Fait pointer fdj.url sur un port ferme : aucun service FDJ ne repond. */
    public static void horsLigne() {
        System.setProperty("fdj.url", "http://127.0.0.1:1");
    }

    @Override
    public void close() {
        serveur.stop(0);
        System.clearProperty("fdj.url");
    }
}
