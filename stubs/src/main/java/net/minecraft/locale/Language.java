// Stand-in for Minecraft's Language (not served by any registry): the en_us translations of every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Language {
    private static final Logger LOGGER = LoggerFactory.getLogger(Language.class);
    private static final Pattern UNSUPPORTED_FORMAT = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");
    public static final String DEFAULT = "en_us";
    private static volatile Language instance;

    /**
     * The table is loaded on the first call, using double-checked locking on the volatile field.
     * Minecraft instead builds its instance when the class initialises.
     */
    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) { if (instance == null) instance = loadDefault(); l = instance; }
        }
        return l;
    }

    public abstract String getOrDefault(String key, String defaultValue);
    public abstract boolean has(String key);
    public abstract FormattedCharSequence getVisualOrder(FormattedText text);

    public String getOrDefault(String key) { return getOrDefault(key, key); }
    public List<FormattedCharSequence> getVisualOrder(List<FormattedText> texts) { return texts.stream().map(this::getVisualOrder).toList(); }

    public static Language loadDefault() {
        Map<String, String> table = new HashMap<>();
        // This merges the en_us.json of every namespace found on the class path, and a later file
        // overwrites equal keys through table::put. Minecraft's loadDefault reads only the
        // minecraft namespace's file.
        for (URL url : findLangFiles(DEFAULT)) {
            try (InputStream in = url.openStream()) { loadFromJson(in, table::put); }
            catch (Exception e) { LOGGER.warn("Couldn't read strings from {}", url, e); }
        }
        Map<String, String> storage = Collections.unmodifiableMap(table);
        return new Language() {
            public String getOrDefault(String key, String defaultValue) { return storage.getOrDefault(key, defaultValue); }
            public boolean has(String key) { return storage.containsKey(key); }
            public FormattedCharSequence getVisualOrder(FormattedText text) { return visualOrder(text); }
        };
    }

    public static FormattedCharSequence visualOrder(FormattedText text) {
        return sink -> text.visit((style, string) -> {
            Style current = style;
            for (int i = 0; i < string.length(); ) {
                int cp = string.codePointAt(i);
                int next = i + Character.charCount(cp);
                // A § that ends the string fails this test and is emitted as a plain character
                // here, whereas Minecraft's string decomposer stops at it.
                if (cp == ChatFormatting.PREFIX_CODE && next < string.length()) {
                    ChatFormatting f = ChatFormatting.getByCode(string.charAt(next));
                    if (f != null) current = f == ChatFormatting.RESET ? style : current.applyLegacyFormat(f);
                    i = next + 1;
                    continue;
                }
                if (!sink.accept(i, current, cp)) return Optional.of(Boolean.FALSE);
                i = next;
            }
            return Optional.empty();
        }, Style.EMPTY).isEmpty();
    }

    public static void loadFromJson(InputStream stream, java.util.function.BiConsumer<String, String> output) {
        JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            output.accept(e.getKey(), UNSUPPORTED_FORMAT.matcher(e.getValue().getAsString()).replaceAll("%$1s"));
        }
    }

    public static List<URL> findLangFiles(String code) {
        Set<String> seen = new LinkedHashSet<>();
        List<URL> out = new ArrayList<>();
        String suffix = "/lang/" + code + ".json";
        List<URL> roots = new ArrayList<>();
        try {
            Enumeration<URL> e = Thread.currentThread().getContextClassLoader().getResources("assets");
            while (e.hasMoreElements()) roots.add(e.nextElement());
        } catch (IOException ignored) {}
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            File f = new File(entry);
            try { if (f.isDirectory()) roots.add(new File(f, "assets").toURI().toURL()); else if (f.isFile()) roots.add(new URL("jar:" + f.toURI().toURL() + "!/assets")); }
            catch (IOException ignored) {}
        }
        for (URL root : roots) {
            try {
                if ("file".equals(root.getProtocol())) {
                    Path dir = Path.of(root.toURI());
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> ns = Files.list(dir)) {
                        for (Path n : ns.sorted().toList()) {
                            Path lang = n.resolve("lang").resolve(code + ".json");
                            if (Files.isRegularFile(lang) && seen.add(lang.toRealPath().toString())) out.add(lang.toUri().toURL());
                        }
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarURLConnection c = (JarURLConnection) root.openConnection();
                    c.setUseCaches(false);
                    try (JarFile jar = new JarFile(new File(c.getJarFileURL().toURI()))) {
                        for (JarEntry je : Collections.list(jar.entries())) {
                            String name = je.getName();
                            if (name.startsWith("assets/") && name.endsWith(suffix) && name.indexOf('/', 7) == name.length() - suffix.length()
                                    && seen.add(c.getJarFileURL() + "!/" + name)) {
                                out.add(new URL("jar:" + c.getJarFileURL() + "!/" + name));
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}
        }
        return out;
    }
}
