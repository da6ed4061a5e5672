/*
 * Stand-in for the lottery operator's public services (draw API, yearly CSV archives in zip
 * files, results page), which cannot be reached from here. It is not the operator's server: it
 * answers the few requests that pelbevel.network.FdjApiConnector makes, computing every answer
 * from a data file read again at each request.
 *
 * Start: java stubs/FdjServeur.java [port] [data file]   (defaults 8090 and stubs/tirages.csv)
 * Then:  java -Dfdj.url=http://localhost:8090 -jar target/loto-france-1.0.jar
 *
 * Data file, one draw a line, oldest first, '#' starts a comment:
 *   draw number;yyyy-MM-dd HH:mm;ball 1;ball 2;ball 3;ball 4;ball 5;chance;jackpot
 * A held draw has its balls and chance; a planned one has them empty.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves HTTP on the loopback address only. Each request rereads the data file through lire and
 * splits it into held draws, which have balls, and planned ones, then repondre answers by path.
 * The draws path returns JSON built by enJson. With current=true it holds the latest held draw,
 * with from_planned_at the first planned draws, and otherwise the newest held draws, size of them
 * (default 1). An archive path returns a zip with one CSV of that year's held draws. The results
 * path returns HTML for the latest held draw. Other paths, and years or results with no held draw,
 * get 404. Any exception gets 500 with its text.
 */
public class FdjServeur {

    static final ZoneId PARIS = ZoneId.of("Europe/Paris");
    static final DateTimeFormatter FICHIER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter JOUR = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final Pattern ARCHIVE = Pattern.compile("/static-draws/csv/loto/loto_(\\d{4})\\.zip");

    record Tirage(long numero, LocalDateTime date, int[] boules, int chance, long jackpot) {
        boolean tenu() { return boules != null; }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path fichier = Path.of(args.length > 1 ? args[1] : "stubs/tirages.csv");
        HttpServer serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        serveur.createContext("/", ex -> {
            try {
                repondre(ex, fichier);
            } catch (Exception e) {
                envoyer(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        serveur.start();
        System.out.println("FdjServeur: http://localhost:" + port + " <- " + fichier);
    }

    static void repondre(HttpExchange ex, Path fichier) throws IOException {
        String chemin = ex.getRequestURI().getPath();
        List<Tirage> tirages = lire(fichier);
        List<Tirage> tenus = new ArrayList<>();
        List<Tirage> prevus = new ArrayList<>();
        for (Tirage t : tirages) (t.tenu() ? tenus : prevus).add(t);
        Matcher archive = ARCHIVE.matcher(chemin);

        if (chemin.equals("/anonymous/service-draw-info/v3/draws")) {
            Map<String, String> q = parametres(ex.getRequestURI().getRawQuery());
            int taille = q.containsKey("size") ? Integer.parseInt(q.get("size")) : 1;
            List<Tirage> choix;
            if ("true".equals(q.get("current"))) {
                choix = tenus.isEmpty() ? List.of() : List.of(tenus.get(tenus.size() - 1));
            } else if (q.containsKey("from_planned_at")) {
                choix = prevus.subList(0, Math.min(taille, prevus.size()));
            } else {
                // Newest first: the file lists the draws oldest first.
                List<Tirage> inverses = new ArrayList<>(tenus);
                Collections.reverse(inverses);
                choix = inverses.subList(0, Math.min(taille, inverses.size()));
            }
            StringBuilder json = new StringBuilder("{\"draws\":[");
            for (int i = 0; i < choix.size(); i++) {
                if (i > 0) json.append(',');
                json.append(enJson(choix.get(i)));
            }
            envoyer(ex, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        } else if (archive.matches()) {
            int annee = Integer.parseInt(archive.group(1));
            StringBuilder csv = new StringBuilder(
                "annee_numero_de_tirage;date_de_tirage;boule_1;boule_2;boule_3;boule_4;boule_5;numero_chance\n");
            int n = 0;
            for (Tirage t : tenus) {
                if (t.date().getYear() != annee) continue;
                n++;
                csv.append(t.numero()).append(';').append(JOUR.format(t.date()));
                for (int b : t.boules()) csv.append(';').append(b);
                csv.append(';').append(t.chance()).append('\n');
            }
            if (n == 0) {
                envoyer(ex, 404, "text/plain", "aucun tirage".getBytes(StandardCharsets.UTF_8));
                return;
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(zip)) {
                z.putNextEntry(new ZipEntry("loto_" + annee + ".csv"));
                z.write(csv.toString().getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            envoyer(ex, 200, "application/zip", zip.toByteArray());
        } else if (chemin.equals("/jeux-de-tirage/loto/resultats") && !tenus.isEmpty()) {
            Tirage t = tenus.get(tenus.size() - 1);
            StringBuilder html = new StringBuilder("<html><body><h1>Resultats du Loto</h1>\n<p>Tirage du ")
                .append(JOUR.format(t.date())).append("</p>\n<ul>\n");
            for (int b : t.boules()) html.append("<li data-ball-value=\"").append(b).append("\">").append(b).append("</li>\n");
            html.append("<li data-ball-value=\"").append(t.chance()).append("\">").append(t.chance()).append("</li>\n</ul>\n")
                .append("<p>Jackpot : ").append(t.jackpot() / 1_000_000).append(" millions d'euros</p></body></html>\n");
            envoyer(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            envoyer(ex, 404, "text/plain", "introuvable".getBytes(StandardCharsets.UTF_8));
        }
    }

    static List<Tirage> lire(Path fichier) throws IOException {
        List<Tirage> tirages = new ArrayList<>();
        for (String ligne : Files.readAllLines(fichier, StandardCharsets.UTF_8)) {
            ligne = ligne.trim();
            if (ligne.isEmpty() || ligne.startsWith("#")) continue;
            String[] c = ligne.split(";", -1);
            int[] boules = null;
            int chance = 0;
            if (!c[2].isBlank()) {
                boules = new int[5];
                for (int i = 0; i < 5; i++) boules[i] = Integer.parseInt(c[2 + i].trim());
                chance = Integer.parseInt(c[7].trim());
            }
            tirages.add(new Tirage(Long.parseLong(c[0].trim()), LocalDateTime.parse(c[1].trim(), FICHIER),
                boules, chance, Long.parseLong(c[8].trim())));
        }
        return tirages;
    }

    static String enJson(Tirage t) {
        StringBuilder s = new StringBuilder("{\"drawNumber\":").append(t.numero())
            .append(",\"plannedAt\":\"").append(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(t.date().atZone(PARIS))).append('"');
        if (t.tenu()) {
            s.append(",\"winningCombination\":[");
            for (int i = 0; i < 5; i++) s.append(i > 0 ? "," : "").append(t.boules()[i]);
            s.append("],\"winningChance\":").append(t.chance());
        }
        return s.append(",\"jackpot\":").append(t.jackpot()).append(",\"drawType\":\"Classique\"}").toString();
    }

    static Map<String, String> parametres(String requete) {
        Map<String, String> q = new HashMap<>();
        if (requete == null) return q;
        for (String p : requete.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static void envoyer(HttpExchange ex, int code, String type, byte[] corps) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, corps.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(corps);
        }
    }
}
