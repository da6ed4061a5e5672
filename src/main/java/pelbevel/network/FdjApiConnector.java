/*
 * Fetches lottery draw results and the upcoming jackpot from remote sources and turns them into
 * TirageReel objects holding a Grille of five numbers plus a chance number. The latest draw is
 * tried from a current-draw JSON endpoint, then a recent-draws endpoint, then by regex-scanning
 * the results HTML page, each failure falling through to the next. History comes from yearly
 * zipped CSV files read newest year first. The static jackpotSecours is shared by every parser:
 * any positive jackpot read from JSON updates it, and it is returned whenever a source yields no
 * jackpot.
 */
package pelbevel.network;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pelbevel.model.Grille;
import pelbevel.model.TirageReel;

public class FdjApiConnector {

    private static final String API_STO_CURRENT =
            "https://www.sto.api.fdj.fr/anonymous/service-draw-info/v3/draws" +
            "?current=true&game=loto";
    private static final String API_STO_NEXT =
            "https://www.sto.api.fdj.fr/anonymous/service-draw-info/v3/draws" +
            "?current=false&game=loto&from_planned_at=now&size=1";
    /**
     * Asks for up to five past draws, but fetchFromStoApi reads only the first element of the
     * returned list.
     */
    private static final String API_STO_PREV =
            "https://www.sto.api.fdj.fr/anonymous/service-draw-info/v3/draws" +
            "?current=false&game=loto&to_planned_at=now&size=5";
    /**
     * The %d placeholder is filled with a four-digit year by fetchHistoriqueCsv.
     */
    private static final String CSV_BASE_URL =
            "https://media.fdj.fr/static-draws/csv/loto/loto_%d.zip";
    private static final String PAGE_RESULTATS =
            "https://www.fdj.fr/jeux-de-tirage/loto/resultats";

    /**
     * Fallback jackpot, starting at 2,000,000 and replaced by the last positive jackpot read from
     * JSON; static, so its value persists across all calls.
     */
    private static double jackpotSecours = 2_000_000.0;

    /**
     * Returns the first complete draw from three sources in order, or null if none yields one. A
     * source is skipped both when it throws (logged to stderr) and when it returns null, so
     * incomplete data also moves on to the next source.
     */
    public static TirageReel fetchDernierTirage() {
        // Source 1 : API STO – tirage courant
        try {
            TirageReel t = fetchFromStoApi(API_STO_CURRENT);
            if (t != null) return t;
        } catch (Exception e) {
            System.err.println("[FDJ-API] Source 1 (STO current) failed: " + e.getMessage());
        }

        // Source 2 : API STO – tirages passés
        try {
            TirageReel t = fetchFromStoApi(API_STO_PREV);
            if (t != null) return t;
        } catch (Exception e) {
            System.err.println("[FDJ-API] Source 2 (STO prev) failed: " + e.getMessage());
        }

        // Source 3 : Page résultats FDJ
        try {
            TirageReel t = fetchFromPageFdj();
            if (t != null) return t;
        } catch (Exception e) {
            System.err.println("[FDJ-API] Source 3 (page FDJ) failed: " + e.getMessage());
        }

        return null;
    }

    /**
     * Reads the first draw of the next-draw endpoint and returns its top-level jackpot, else the
     * one under prizeProperties. Only a positive value counts and is cached; an empty list, zero
     * values or any exception return the cached jackpotSecours.
     */
    public static double fetchJackpotProchain() {
        try {
            String json = HttpClient.get(API_STO_NEXT);
            Map<String, Object> root = JsonParser.parseObject(json);
            List<Object> draws = JsonParser.getList(root, "draws");
            if (!draws.isEmpty()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> draw = (Map<String, Object>) draws.get(0);
                double jackpot = JsonParser.getDouble(draw, "jackpot", 0);
                if (jackpot > 0) {
                    jackpotSecours = jackpot;
                    return jackpot;
                }
                // Essai dans prizeProperties
                Map<String, Object> prizeProps = JsonParser.getObject(draw, "prizeProperties");
                if (prizeProps != null) {
                    jackpot = JsonParser.getDouble(prizeProps, "jackpot", 0);
                    if (jackpot > 0) {
                        jackpotSecours = jackpot;
                        return jackpot;
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("[FDJ-API] Jackpot fetch failed: " + e.getMessage());
        }
        return jackpotSecours;
    }

    @SuppressWarnings("unchecked")
    private static TirageReel fetchFromStoApi(String url) throws Exception {
        String json = HttpClient.get(url);
        Map<String, Object> root = JsonParser.parseObject(json);

        Map<String, Object> draw = null;
        List<Object> draws = JsonParser.getList(root, "draws");
        if (!draws.isEmpty()) {
            draw = (Map<String, Object>) draws.get(0);
        } else if (root.containsKey("drawNumber")) {
            draw = root;
        }
        if (draw == null) return null;

        return parseStoDrawObject(draw);
    }

    @SuppressWarnings("unchecked")
    private static TirageReel parseStoDrawObject(Map<String, Object> draw) throws Exception {
        long numero = JsonParser.getInt(draw, "drawNumber", 0);
        if (numero == 0) numero = JsonParser.getInt(draw, "id", (int)(10000 + Math.random() * 9000));

        // parseDate falls back to the current time when both keys are absent or no format matches.
        String dateStr = JsonParser.getString(draw, "plannedAt");
        if (dateStr == null) dateStr = JsonParser.getString(draw, "processedAt");
        Date date = parseDate(dateStr);

        List<Integer> numeros = new ArrayList<>();
        // Balls come from "winningCombination", else results.balls, else results.numbers; the
        // first non-empty list wins.
        List<Object> balls = JsonParser.getList(draw, "winningCombination");
        if (balls.isEmpty()) {
            Map<String, Object> results = JsonParser.getObject(draw, "results");
            if (results != null) {
                balls = JsonParser.getList(results, "balls");
                if (balls.isEmpty()) balls = JsonParser.getList(results, "numbers");
            }
        }

        // Entries may be bare numbers or objects with a "value" field; object entries with a
        // missing or non-positive value are dropped, which can leave fewer than five numbers and
        // fail the check below.
        for (Object b : balls) {
            if (b instanceof Number) {
                numeros.add(((Number) b).intValue());
            } else if (b instanceof Map) {
                Map<String, Object> bObj = (Map<String, Object>) b;
                int val = JsonParser.getInt(bObj, "value", 0);
                if (val > 0) numeros.add(val);
            }
        }

        int chance = 0;
        // Keys are tried in this order and the first holding a number, or a non-empty list whose
        // first element is a number, sets the chance; later keys are ignored.
        for (String key : new String[]{"winningChance","luckyNumber","complementaire","chanceNumber","bonus","additionalNumber"}) {
            Object val = draw.get(key);
            if (val instanceof Number) { chance = ((Number)val).intValue(); break; }
            if (val instanceof List && !((List<?>)val).isEmpty()) {
                Object first = ((List<?>)val).get(0);
                if (first instanceof Number) { chance = ((Number)first).intValue(); break; }
            }
        }

        double jackpot = JsonParser.getDouble(draw, "jackpot", 0);
        if (jackpot == 0) {
            Map<String, Object> prizes = JsonParser.getObject(draw, "prizeProperties");
            if (prizes != null) jackpot = JsonParser.getDouble(prizes, "jackpot", 0);
        }
        // A found jackpot refreshes the shared fallback; a zero one is replaced by it, so the
        // result never carries 0 here.
        if (jackpot == 0) jackpot = jackpotSecours;
        else jackpotSecours = jackpot;

        String type = JsonParser.getString(draw, "drawType");
        if (type == null) type = JsonParser.getString(draw, "gameType");

        if (numeros.size() != 5 || chance < 1 || chance > 10) {
            System.err.println("[FDJ-API] Données incomplètes : nums=" + numeros + " chance=" + chance);
            return null;
        }

        Grille g = new Grille(numeros, chance);
        return new TirageReel(g, numero, jackpot, date, type);
    }

    /**
     * Collects up to nbTirages draws, newest first, walking years down from the current one to
     * 2019 and stopping once enough are gathered. Each year is sorted newest first and appended,
     * and years descend, so the whole list stays newest first. For nbTirages = 10, a year with 8
     * draws then one with 100 gives 108 entries, cut to the first 10. A failing year is logged and
     * skipped.
     */
    public static List<TirageReel> fetchHistoriqueCsv(int nbTirages) {
        List<TirageReel> result = new ArrayList<>();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        for (int year = currentYear; year >= 2019 && result.size() < nbTirages; year--) {
            try {
                String url = String.format(CSV_BASE_URL, year);
                String csv = HttpClient.getFirstCsvFromZip(url);
                List<TirageReel> tirages = parseCsvFdj(csv);

                Collections.sort(tirages, new Comparator<TirageReel>() {
                    @Override
                    public int compare(TirageReel a, TirageReel b) {
                        return b.getDateOfficielle().compareTo(a.getDateOfficielle());
                    }
                });

                result.addAll(tirages);
            } catch (Exception e) {
                System.err.println("[FDJ-CSV] Erreur année " + year + ": " + e.getMessage());
            }
        }

        // subList returns a view backed by the larger list, not a copy.
        if (result.size() > nbTirages) result = result.subList(0, nbTirages);
        return result;
    }

    /**
     * Parses CSV text where the first non-blank line is the header row. The separator is chosen
     * per line: ';' if present, else ','. Rows that fail validation or throw are skipped silently,
     * so the result may be empty.
     */
    private static List<TirageReel> parseCsvFdj(String csv) throws Exception {
        List<TirageReel> tirages = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new StringReader(csv));
        String line;
        boolean firstLine = true;
        String[] headers = null;

        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);

        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;

            String sep = line.contains(";") ? ";" : ",";
            String[] cols = line.split(sep, -1);

            if (firstLine) {
                firstLine = false;
                headers = cols;
                for (int i = 0; i < headers.length; i++) {
                    // Headers are lowercased and stripped of these accents so names like "numéro"
                    // match the plain search strings used below.
                    headers[i] = headers[i].trim().toLowerCase()
                        .replace("é","e").replace("è","e").replace("ê","e").replace("à","a").replace("â","a");
                }
                continue;
            }

            if (cols.length < 7) continue;
            try {
                // Each index comes from the first header containing one of the names, else the
                // given default position, so files without a recognised header still read columns
                // by fixed position.
                int idxDate   = findColIndex(headers, "date_de_tirage","date",1);
                int idxB1     = findColIndex(headers, "boule_1","numero_1","n1",2);
                int idxB2     = findColIndex(headers, "boule_2","numero_2","n2",3);
                int idxB3     = findColIndex(headers, "boule_3","numero_3","n3",4);
                int idxB4     = findColIndex(headers, "boule_4","numero_4","n4",5);
                int idxB5     = findColIndex(headers, "boule_5","numero_5","n5",6);
                int idxChance = findColIndex(headers, "numero_chance","chance","complementaire",7);
                int idxNumTirage = findColIndex(headers, "annee_numero_de_tirage","numero_tirage","id",0);

                if (idxB1 >= cols.length || idxChance >= cols.length) continue;

                String dateRaw = safeGet(cols, idxDate, "").trim();
                Date date;
                // dd/MM/yyyy is tried before yyyy-MM-dd; if both fail the row is dated now instead
                // of being dropped.
                try { date = sdf1.parse(dateRaw); }
                catch (java.text.ParseException e1) {
                    try { date = sdf2.parse(dateRaw); }
                    catch (java.text.ParseException e2) { date = new Date(); }
                }

                int b1 = parseInt(safeGet(cols, idxB1, "0"));
                int b2 = parseInt(safeGet(cols, idxB2, "0"));
                int b3 = parseInt(safeGet(cols, idxB3, "0"));
                int b4 = parseInt(safeGet(cols, idxB4, "0"));
                int b5 = parseInt(safeGet(cols, idxB5, "0"));
                int chance = parseInt(safeGet(cols, idxChance, "0"));

                String numStr = safeGet(cols, idxNumTirage, "").trim();
                long numTirage = 0;
                // Dots are removed before parsing, so "1.234" becomes 1234; unparseable text falls
                // back to the absolute hash of the string.
                try { numTirage = numStr.contains(".") ? Long.parseLong(numStr.replace(".", "").trim()) : Long.parseLong(numStr.trim()); }
                catch (NumberFormatException e) { numTirage = Math.abs(numStr.hashCode()); }

                // Balls must be 1 to 49 and the chance 1 to 10; a missing column parses to 0 and
                // so rejects the row.
                if (b1<=0||b1>49||b2<=0||b2>49||b3<=0||b3>49||b4<=0||b4>49||b5<=0||b5>49||chance<1||chance>10) continue;

                List<Integer> nums = Arrays.asList(b1, b2, b3, b4, b5);
                java.util.Set<Integer> set = new java.util.HashSet<>(nums);
                // Duplicate balls shrink the set below five, rejecting the row.
                if (set.size() != 5) continue;

                Grille g = new Grille(nums, chance);
                // CSV rows carry no jackpot here, so 0 is stored and the type is fixed.
                tirages.add(new TirageReel(g, numTirage, 0, date, "Classique"));

            } catch (Exception ignored) {}
        }
        return tirages;
    }

    private static TirageReel fetchFromPageFdj() throws Exception {
        String html = HttpClient.get(PAGE_RESULTATS);
        return parseFdjHtml(html);
    }

    /**
     * Extracts a draw from page HTML by regex. Numbers come first from a "winningCombination" JSON
     * array, else from data-ball-value attributes, else from text inside elements whose class
     * contains "ball"; the two attribute scans keep at most six matches each. Returns null unless
     * five numbers and a chance from 1 to 10 result.
     */
    private static TirageReel parseFdjHtml(String html) {
        List<Integer> numeros = new ArrayList<>();
        int chance = 0;

        java.util.regex.Pattern p1 = java.util.regex.Pattern.compile("data-ball-value=[\"'](\\d+)[\"']");
        java.util.regex.Matcher m1 = p1.matcher(html);
        List<Integer> found1 = new ArrayList<>();
        while (m1.find() && found1.size() < 6) found1.add(Integer.parseInt(m1.group(1)));

        java.util.regex.Pattern p2 = java.util.regex.Pattern.compile("class=[\"'][^\"']*ball[^\"']*[\"'][^>]*>(\\d+)<");
        java.util.regex.Matcher m2 = p2.matcher(html);
        List<Integer> found2 = new ArrayList<>();
        while (m2.find() && found2.size() < 6) found2.add(Integer.parseInt(m2.group(1)));

        java.util.regex.Pattern p3 = java.util.regex.Pattern.compile("\"winningCombination\"\\s*:\\s*\\[(\\d+(?:,\\s*\\d+)*)\\]");
        java.util.regex.Matcher m3 = p3.matcher(html);
        if (m3.find()) {
            for (String n : m3.group(1).split(",")) {
                try { numeros.add(Integer.parseInt(n.trim())); } catch (NumberFormatException ignored) {}
            }
        }

        // Only the first matching chance key in the page is used.
        java.util.regex.Pattern p4 = java.util.regex.Pattern.compile("\"(?:luckyNumber|chanceNumber|numero_chance)\"\\s*:\\s*(\\d+)");
        java.util.regex.Matcher m4 = p4.matcher(html);
        if (m4.find()) chance = Integer.parseInt(m4.group(1));

        if (numeros.isEmpty() && !found1.isEmpty()) numeros = found1;
        if (numeros.isEmpty() && !found2.isEmpty()) numeros = found2;
        // With six or more numbers and no chance key found, the sixth value is taken as the
        // chance, leaving five when exactly six were read.
        if (numeros.size() >= 6 && chance == 0) chance = numeros.remove(5);

        double jackpot = 0;
        // Matches the first amount followed by "million(s)" or "M" and a euro marker,
        // case-insensitively.
        java.util.regex.Pattern pJack = java.util.regex.Pattern.compile(
            "(\\d+(?:[\\s,.]\\d+)*)\\s*(?:millions?|M)\\s*(?:d'euros?|€|EUR)",
            java.util.regex.Pattern.CASE_INSENSITIVE);
        java.util.regex.Matcher mJack = pJack.matcher(html);
        if (mJack.find()) {
            // Spaces are stripped and a decimal comma becomes a point before scaling, so
            // "12,5 millions d'euros" gives 12,500,000.
            String jStr = mJack.group(1).replaceAll("\\s", "").replace(',', '.');
            try { jackpot = Double.parseDouble(jStr) * 1_000_000; } catch (NumberFormatException ignored) {}
        }
        // Unlike the JSON path, a jackpot read from the page does not update jackpotSecours.
        if (jackpot == 0) jackpot = jackpotSecours;

        Date date = new Date();
        // The first dd/MM/yyyy text anywhere in the page is taken as the draw date; otherwise now.
        java.util.regex.Pattern pDate = java.util.regex.Pattern.compile("(\\d{2}/\\d{2}/\\d{4})");
        java.util.regex.Matcher mDate = pDate.matcher(html);
        if (mDate.find()) {
            try { date = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).parse(mDate.group(1)); }
            catch (java.text.ParseException ignored) {}
        }

        if (numeros.size() != 5 || chance < 1 || chance > 10) return null;
        Grille g = new Grille(numeros, chance);
        // The page yields no draw number, so the current Unix time in seconds is used instead.
        long num = System.currentTimeMillis() / 1000;
        return new TirageReel(g, num, jackpot, date, "Classique");
    }

    private static int findColIndex(String[] headers, String name1, int defaultIdx) {
        return findColIndex(headers, new String[]{name1}, defaultIdx);
    }
    private static int findColIndex(String[] headers, String n1, String n2, int defaultIdx) {
        return findColIndex(headers, new String[]{n1, n2}, defaultIdx);
    }
    private static int findColIndex(String[] headers, String n1, String n2, String n3, int defaultIdx) {
        return findColIndex(headers, new String[]{n1, n2, n3}, defaultIdx);
    }
    /**
     * Names are tried in order, and for each one every header is scanned for a substring match, so
     * an earlier name wins over a later one even if a later name sits in an earlier column. A null
     * header array returns the default.
     */
    private static int findColIndex(String[] headers, String[] names, int defaultIdx) {
        if (headers == null) return defaultIdx;
        for (String name : names)
            for (int j = 0; j < headers.length; j++)
                if (headers[j].contains(name)) return j;
        return defaultIdx;
    }

    /**
     * Returns the trimmed cell, or def for an out-of-range index or null cell.
     */
    private static String safeGet(String[] arr, int idx, String def) {
        if (idx < 0 || idx >= arr.length) return def;
        return arr[idx] != null ? arr[idx].trim() : def;
    }

    /**
     * Unparseable text yields 0, which the range checks in parseCsvFdj then reject.
     */
    private static int parseInt(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    /**
     * Formats run from most to least specific, and the first that parses wins: a timestamp with an
     * offset but no milliseconds fails the first pattern and matches the second. Null or no match
     * returns the current time.
     */
    private static Date parseDate(String dateStr) {
        if (dateStr == null) return new Date();
        for (String fmt : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSXXX","yyyy-MM-dd'T'HH:mm:ssXXX","yyyy-MM-dd'T'HH:mm:ss","yyyy-MM-dd","dd/MM/yyyy"}) {
            try { return new SimpleDateFormat(fmt, Locale.FRANCE).parse(dateStr); }
            catch (java.text.ParseException ignored) {}
        }
        return new Date();
    }
}
