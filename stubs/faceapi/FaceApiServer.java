/*
 * Stand-in for the face API (token, face/v2/detect, face/v2/match) and the make-up API, which
 * cannot be reached from here. A small HTTP server on this machine that computes its answers from
 * the posted images, using the JDK alone. Start it with
 *   java stubs/faceapi/FaceApiServer.java PORT APP_KEY
 * and point the app at it with -Dcameraalbumface.api=http://127.0.0.1:PORT.
 */
package faceapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Answers every request with HTTP 200 and JSON, and turns any thrown exception into error 222202.
 * Issued tokens are kept in memory with no expiry, so each lasts until the process stops, despite
 * the expires_in it reports. Results come from pixel colours, not from face recognition.
 */
public class FaceApiServer {

    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final String appKey;

    private FaceApiServer(String appKey) {
        this.appKey = appKey;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("face API stand-in on http://127.0.0.1:" + args[0]);
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port); the caller stops it. */
    public static HttpServer start(int port, String appKey) throws IOException {
        final FaceApiServer api = new FaceApiServer(appKey);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String answer;
                try {
                    answer = api.answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
                            read(exchange.getRequestBody()));
                } catch (Exception e) {
                    answer = "{\"error_code\":222202,\"error_msg\":\"" + e.getClass().getSimpleName() + "\"}";
                }
                byte[] bytes = answer.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        return server;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    /** Form fields in name order; values decoded. */
    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> fields = new TreeMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    String answer(String path, String query, String body) throws IOException {
        Map<String, String> fields = form(body);
        fields.putAll(form(query));
        if (path.equals("/oauth/2.0/token")) {
            // Any non-empty client id and secret get a token here, while the real token service
            // checks them against a registered app.
            if (isEmpty(fields.get("client_id")) || isEmpty(fields.get("client_secret"))) {
                return "{\"error\":\"invalid_client\",\"error_description\":\"unknown client id\"}";
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return "{\"access_token\":\"" + token + "\",\"expires_in\":2592000}";
        }
        if (path.equals("/fcgi-bin/ptu/ptu_facecosmetic")) {
            return cosmetic(fields);
        }
        if (!tokens.contains(fields.get("access_token"))) {
            return "{\"error_code\":110,\"error_msg\":\"Access token invalid or no longer valid\"}";
        }
        if (path.equals("/rest/2.0/face/v2/detect")) {
            String max = fields.get("max_face_num");
            return detect(decode(fields.get("image")), max == null ? 1 : Integer.parseInt(max));
        }
        if (path.equals("/rest/2.0/face/v2/match")) {
            String[] images = fields.get("images").split(",");
            return match(decode(images[0]), decode(images[1]));
        }
        return "{\"error_code\":3,\"error_msg\":\"Unsupported openapi method\"}";
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static BufferedImage decode(String base64) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
        if (image == null) throw new IOException("not an image");
        return image;
    }

    private static int distance(int rgb1, int rgb2) {
        return Math.abs((rgb1 >> 16 & 255) - (rgb2 >> 16 & 255)) + Math.abs((rgb1 >> 8 & 255) - (rgb2 >> 8 & 255))
                + Math.abs((rgb1 & 255) - (rgb2 & 255));
    }

    /** The mean colour of the image's outermost pixels. */
    private static int borderColor(BufferedImage image) {
        long r = 0, g = 0, b = 0, n = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (x == 0 || y == 0 || x == image.getWidth() - 1 || y == image.getHeight() - 1) {
                    int rgb = image.getRGB(x, y);
                    r += rgb >> 16 & 255;
                    g += rgb >> 8 & 255;
                    b += rgb & 255;
                    n++;
                }
            }
        }
        return (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
    }

    /**
     * Each connected region of pixels unlike the border colour, large enough to be more than JPEG
     * noise, is a face: {left, top, right, bottom, mean red, mean green, mean blue}, largest first.
     */
    static List<int[]> findFaces(BufferedImage image) {
        int width = image.getWidth(), height = image.getHeight();
        int border = borderColor(image);
        boolean[] seen = new boolean[width * height];
        List<int[]> faces = new ArrayList<>();
        for (int start = 0; start < seen.length; start++) {
            if (seen[start] || distance(image.getRGB(start % width, start / width), border) <= 90) continue;
            int[] face = {width, height, 0, 0, 0, 0, 0};
            long area = 0;
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            queue.add(start);
            seen[start] = true;
            while (!queue.isEmpty()) {
                int p = queue.poll(), x = p % width, y = p / width, rgb = image.getRGB(x, y);
                face[0] = Math.min(face[0], x);
                face[1] = Math.min(face[1], y);
                face[2] = Math.max(face[2], x);
                face[3] = Math.max(face[3], y);
                face[4] += rgb >> 16 & 255;
                face[5] += rgb >> 8 & 255;
                face[6] += rgb & 255;
                area++;
                int[] next = {x > 0 ? p - 1 : -1, x < width - 1 ? p + 1 : -1, y > 0 ? p - width : -1, y < height - 1 ? p + width : -1};
                for (int q : next) {
                    if (q >= 0 && !seen[q] && distance(image.getRGB(q % width, q / width), border) > 90) {
                        seen[q] = true;
                        queue.add(q);
                    }
                }
            }
            if (area >= Math.max(64, width * height / 500)) {
                for (int c = 4; c < 7; c++) face[c] /= area;
                faces.add(face);
            }
        }
        Collections.sort(faces, (a, b) -> (b[2] - b[0]) * (b[3] - b[1]) - (a[2] - a[0]) * (a[3] - a[1]));
        return faces;
    }

    /** 72 landmarks laid out in the box: contour 13, left eye 9, left brow 8, right eye 9, right brow 8, nose 10, mouth 15. */
    private static void landmarks(StringBuilder json, int left, int top, int width, int height) {
        // The points are fixed ellipse arcs scaled to the box, not points found in the image.
        double[][] parts = {
                {0.5, 0.5, 0.5, 0.5, 13, Math.PI, 0}, {0.3, 0.4, 0.1, 0.04, 9, 0, 2 * Math.PI},
                {0.3, 0.32, 0.12, 0.03, 8, Math.PI, 2 * Math.PI}, {0.7, 0.4, 0.1, 0.04, 9, 0, 2 * Math.PI},
                {0.7, 0.32, 0.12, 0.03, 8, Math.PI, 2 * Math.PI}, {0.5, 0.5, 0.06, 0.12, 10, -Math.PI / 2, Math.PI / 2},
                {0.5, 0.75, 0.15, 0.05, 15, 0, 2 * Math.PI}};
        json.append("\"landmark72\":[");
        for (double[] part : parts) {
            for (int i = 0; i < part[4]; i++) {
                double angle = part[5] + (part[6] - part[5]) * i / part[4];
                json.append("{\"x\":").append(Math.round(left + width * (part[0] - part[2] * Math.cos(angle))))
                        .append(",\"y\":").append(Math.round(top + height * (part[1] + part[3] * Math.sin(angle)))).append("},");
            }
        }
        json.setCharAt(json.length() - 1, ']');
    }

    /** Age follows the face's darkness (15 to 65), beauty its colourfulness (0 to 100). */
    String detect(BufferedImage image, int maxFaces) {
        List<int[]> faces = findFaces(image);
        faces = faces.subList(0, Math.min(maxFaces, faces.size()));
        StringBuilder json = new StringBuilder("{\"result_num\":" + faces.size() + ",\"result\":[");
        for (int[] face : faces) {
            int max = Math.max(face[4], Math.max(face[5], face[6])), min = Math.min(face[4], Math.min(face[5], face[6]));
            int width = face[2] - face[0] + 1, height = face[3] - face[1] + 1;
            // face_probability is always 1 and roll always 0 here, where the real service measures
            // both for each face. Gender only compares mean red with mean blue.
            json.append("{\"location\":{\"left\":").append(face[0]).append(",\"top\":").append(face[1])
                    .append(",\"width\":").append(width).append(",\"height\":").append(height).append("},")
                    .append("\"face_probability\":1,\"roll\":0,")
                    .append("\"age\":").append(15 + 50.0 * (255 - (face[4] + face[5] + face[6]) / 3) / 255).append(',')
                    .append("\"beauty\":").append(100.0 * (max - min) / 255).append(',')
                    .append("\"gender\":\"").append(face[4] >= face[6] ? "female" : "male").append("\",");
            landmarks(json, face[0], face[1], width, height);
            json.append("},");
        }
        if (!faces.isEmpty()) json.setLength(json.length() - 1);
        return json.append("]}").toString();
    }

    /** Likeness of the two images over a 16 x 16 grid of their colours; no face in either: result_num 0. */
    String match(BufferedImage first, BufferedImage second) {
        if (findFaces(first).isEmpty() || findFaces(second).isEmpty()) {
            return "{\"result_num\":0,\"result\":[]}";
        }
        // The score compares 16 x 16 samples of the whole images, not of the faces found, so
        // backgrounds count as much as faces.
        double difference = 0;
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                difference += distance(first.getRGB(x * first.getWidth() / 16, y * first.getHeight() / 16),
                        second.getRGB(x * second.getWidth() / 16, y * second.getHeight() / 16));
            }
        }
        double score = 100 * (1 - difference / (256 * 3 * 255));
        return "{\"result_num\":1,\"result\":[{\"index_i\":0,\"index_j\":1,\"score\":" + score + "}]}";
    }

    /** Checks the sign over the fields, then tints the photo towards the colour of the style. */
    String cosmetic(Map<String, String> fields) throws IOException {
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (!field.getKey().equals("sign")) {
                signed.append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8")).append('&');
            }
        }
        if (fields.get("app_id") == null || fields.get("time_stamp") == null || fields.get("nonce_str") == null
                || !md5(signed + "app_key=" + appKey).equals(fields.get("sign"))) {
            return "{\"ret\":16389,\"msg\":\"sign invalid\",\"data\":{}}";
        }
        int style = fields.get("cosmetic") == null ? 0 : Integer.parseInt(fields.get("cosmetic"));
        if (style < 1 || style > 23) {
            return "{\"ret\":16390,\"msg\":\"cosmetic invalid\",\"data\":{}}";
        }
        BufferedImage image = decode(fields.get("image"));
        // The style number only picks a hue, spread evenly over the 23 styles: style 1 gives hue
        // 0, which is red. The whole photo is blended 70/30 with that hue, rather than having
        // make-up applied to the face.
        int tint = java.awt.Color.HSBtoRGB((style - 1) / 23f, 0.6f, 0.95f);
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int rgb = image.getRGB(x, y), mixed = 0;
                for (int shift = 0; shift <= 16; shift += 8) {
                    mixed |= ((rgb >> shift & 255) * 7 + (tint >> shift & 255) * 3) / 10 << shift;
                }
                result.setRGB(x, y, mixed);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(result, "jpg", jpeg);
        return "{\"ret\":0,\"msg\":\"ok\",\"data\":{\"image\":\"" + Base64.getEncoder().encodeToString(jpeg.toByteArray()) + "\"}}";
    }

    private static String md5(String text) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
