// Stand-in for the host's data pack loading (not served by any registry): a ResourceManager over data/<ns>/** in every class path directory and jar.
package net.minecraft.server.packs.resources;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import net.minecraft.resources.ResourceLocation;

public class ClassPathResourceManager implements ResourceManager {
    private final Map<ResourceLocation, Resource> resources = new LinkedHashMap<>();

    public ClassPathResourceManager(String root) {
        for (Path container : containers(root)) {
            try {
                if (Files.isDirectory(container)) scanDirectory(container, root);
                else if (Files.isRegularFile(container)) scanJar(container, root);
            } catch (IOException ignored) {
            }
        }
    }

    private static Set<Path> containers(String root) {
        Set<Path> result = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) result.add(Paths.get(entry).toAbsolutePath().normalize());
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ClassPathResourceManager.class.getClassLoader();
        try {
            Enumeration<URL> urls = loader.getResources(root + "/");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                try {
                    if ("file".equals(url.getProtocol())) result.add(Paths.get(url.toURI()).getParent().toAbsolutePath().normalize());
                    else if ("jar".equals(url.getProtocol()) && url.openConnection() instanceof JarURLConnection jar) {
                        result.add(Paths.get(jar.getJarFileURL().toURI()).toAbsolutePath().normalize());
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (IOException ignored) {
        }
        return result;
    }

    private void scanDirectory(Path container, String root) throws IOException {
        Path base = container.resolve(root);
        if (!Files.isDirectory(base)) return;
        List<Path> files;
        try (Stream<Path> walk = Files.walk(base)) {
            files = walk.filter(Files::isRegularFile).sorted().toList();
        }
        String pack = container.toString();
        for (Path file : files) {
            String relative = base.relativize(file).toString().replace(File.separatorChar, '/');
            add(relative, pack, () -> Files.newInputStream(file));
        }
    }

    private void scanJar(Path container, String root) throws IOException {
        String pack = container.toString();
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(container.toFile())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory() && entry.getName().startsWith(root + "/")) names.add(entry.getName());
            }
        }
        names.sort(null);
        for (String name : names) {
            add(name.substring(root.length() + 1), pack, () -> {
                try (ZipFile zip = new ZipFile(container.toFile())) {
                    try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
                        return new ByteArrayInputStream(in.readAllBytes());
                    }
                }
            });
        }
    }

    private void add(String relative, String pack, IoSupplier<InputStream> opener) {
        int slash = relative.indexOf('/');
        if (slash <= 0 || slash == relative.length() - 1) return;
        ResourceLocation id;
        try {
            id = ResourceLocation.fromNamespaceAndPath(relative.substring(0, slash), relative.substring(slash + 1));
        } catch (RuntimeException invalid) {
            return;
        }
        // The first container on the class path wins a duplicate id, whereas in Minecraft the
        // highest pack overrides lower ones.
        resources.putIfAbsent(id, new Resource(pack, opener));
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> result = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        String prefix = path.endsWith("/") ? path : path + "/";
        resources.forEach((id, resource) -> {
            if (id.getPath().startsWith(prefix) && filter.test(id)) result.put(id, resource);
        });
        return result;
    }
}
