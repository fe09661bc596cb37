// Build step: pins every resource that R.java names and the resources define to the id that
// R.java gives it (values/zz_public.xml), and defines each R.id (values/zz_ids.xml).
// Usage: java PublicXml.java <app res dir> <java source root> <unpacked aar dir>
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class PublicXml {
    static final Set<String> FILE_TYPES = Set.of("anim", "animator", "drawable", "mipmap", "layout", "menu", "raw", "xml", "color", "font", "interpolator");
    static final Map<String, String> VALUE_TYPES = Map.of("string-array", "array", "integer-array", "array", "declare-styleable", "");

    public static void main(String[] args) throws Exception {
        Path res = Paths.get(args[0]);
        Map<String, String> defined = new HashMap<>();
        Set<String> appIds = new HashSet<>();
        scan(res, defined, appIds);
        try (Stream<Path> aars = Files.list(Paths.get(args[2]))) {
            for (Path aar : aars.collect(Collectors.toList())) {
                if (Files.isDirectory(aar.resolve("res"))) scan(aar.resolve("res"), defined, new HashSet<>());
            }
        }
        Map<String, String> ids = new TreeMap<>();
        List<Path> rFiles;
        try (Stream<Path> s = Files.walk(Paths.get(args[1]))) {
            rFiles = s.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList());
        }
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        Pattern field = Pattern.compile("public static int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);");
        for (Path r : rFiles) {
            String type = null;
            for (String line : Files.readAllLines(r)) {
                Matcher c = cls.matcher(line);
                if (c.find()) { type = c.group(1); continue; }
                Matcher f = field.matcher(line);
                if (type == null || type.equals("styleable") || !f.find()) continue;
                long v = f.group(2).startsWith("0x") ? Long.parseLong(f.group(2).substring(2), 16) : Long.parseLong(f.group(2));
                ids.put(type + "/" + f.group(1), String.format("0x%08x", v));
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder idXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Debian's aapt wants attr as the first type it fills: R's type 01 (anim) is left unpinned
        ids.values().removeIf(v -> v.startsWith("0x7f01"));
        Map<String, Integer> slots = new HashMap<>();
        int next = 2;
        for (Map.Entry<String, String> e : ids.entrySet()) {
            int slot = Integer.parseInt(e.getValue().substring(4, 6), 16);
            next = Math.max(next, slot + 1);
            if (defined.containsKey(e.getKey()) || e.getKey().startsWith("id/")) slots.put(e.getKey().split("/")[0], slot);
        }
        // each type that no pinned entry holds gets a type slot of its own after R's, so none fills 01
        for (String key : new TreeSet<>(defined.keySet())) {
            String type = key.split("/")[0];
            if (!slots.containsKey(type)) {
                slots.put(type, next);
                ids.put(key, String.format("0x7f%02x0000", next++));
            }
        }
        for (Map.Entry<String, String> e : ids.entrySet()) {
            String[] tn = e.getKey().split("/");
            if (tn[0].equals("id") && !appIds.contains(tn[1])) {
                idXml.append("    <item type=\"id\" name=\"").append(tn[1]).append("\"/>\n");
            } else if (!defined.containsKey(e.getKey()) && !tn[0].equals("id")) {
                continue;
            }
            pub.append("    <public type=\"").append(tn[0]).append("\" name=\"").append(defined.getOrDefault(e.getKey(), tn[1])).append("\" id=\"").append(e.getValue()).append("\"/>\n");
        }
        Files.createDirectories(res.resolve("values"));
        Files.writeString(res.resolve("values/zz_public.xml"), pub.append("</resources>\n"));
        Files.writeString(res.resolve("values/zz_ids.xml"), idXml.append("</resources>\n"));
    }

    static void scan(Path res, Map<String, String> defined, Set<String> valueIds) throws Exception {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.filter(Files::isDirectory).collect(Collectors.toList()); }
        for (Path dir : dirs) {
            String type = dir.getFileName().toString().split("-")[0];
            List<Path> files;
            try (Stream<Path> s = Files.list(dir)) { files = s.collect(Collectors.toList()); }
            for (Path f : files) {
                String name = f.getFileName().toString();
                if (type.equals("values")) {
                    if (name.endsWith(".xml")) values(f, defined, valueIds);
                } else if (FILE_TYPES.contains(type)) {
                    put(defined, type, name.replaceAll("(\\.9)?\\.[^.]+$", ""));
                }
            }
        }
    }

    static void put(Map<String, String> defined, String type, String name) {
        defined.put(type + "/" + name.replace('.', '_'), name);
    }

    static void values(Path file, Map<String, String> defined, Set<String> valueIds) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            String tag = e.getTagName();
            String type = tag.equals("item") ? e.getAttribute("type") : VALUE_TYPES.getOrDefault(tag, tag);
            if (tag.equals("declare-styleable")) {
                NodeList attrs = e.getElementsByTagName("attr");
                for (int i = 0; i < attrs.getLength(); i++) put(defined, "attr", ((Element) attrs.item(i)).getAttribute("name"));
                continue;
            }
            if (type.isEmpty() || e.getAttribute("name").isEmpty() || Set.of("public", "eat-comment", "skip").contains(tag)) continue;
            String name = e.getAttribute("name");
            put(defined, type, name);
            if (type.equals("id")) valueIds.add(name);
        }
    }
}
