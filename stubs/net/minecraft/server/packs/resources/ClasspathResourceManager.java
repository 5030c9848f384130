// Stand-in for the game's pack-backed resource manager: reads <root>/<ns>/<path> ("data" or "assets") from every
// classpath entry (directory or jar) that has that root, then from any extra directories given, later ones on top.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class ClasspathResourceManager implements ResourceManager {
    private final String root;
    /** Each pack's root folder (the one holding the namespaces), lowest priority first. */
    private final List<Path> packs = new ArrayList<>();

    /** Every classpath entry that has {@code root/}, e.g. {@code new ClasspathResourceManager("data")}. */
    public ClasspathResourceManager(String root) {
        this(root, ClasspathResourceManager.class.getClassLoader(), List.of());
    }

    /** The classpath's packs, then each directory in {@code extraPackRoots} (each holding {@code <root>/<ns>/...}). */
    public ClasspathResourceManager(String root, ClassLoader loader, List<Path> extraPackRoots) {
        this.root = root;
        try {
            Enumeration<URL> urls = loader.getResources(root);
            while (urls.hasMoreElements()) {
                Path p = toPath(urls.nextElement());
                if (p != null && Files.isDirectory(p) && !packs.contains(p)) {
                    packs.add(p);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Path extra : extraPackRoots) {
            Path p = extra.resolve(root);
            if (Files.isDirectory(p)) {
                packs.add(p);
            }
        }
    }

    private static Path toPath(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if ("file".equals(uri.getScheme())) {
                return Path.of(uri);
            }
            if ("jar".equals(uri.getScheme())) {
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    fs = FileSystems.getFileSystem(uri);
                }
                String s = uri.getSchemeSpecificPart();
                return fs.getPath(s.substring(s.indexOf("!/") + 1));
            }
            return null;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    private Resource resource(Path pack, Path file) {
        return new Resource(pack.toString(), () -> Files.newInputStream(file));
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            Path file = packs.get(i).resolve(id.m_135827_()).resolve(id.m_135815_());
            if (Files.isRegularFile(file)) {
                return Optional.of(resource(packs.get(i), file));
            }
        }
        return Optional.empty();
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        listResourceStacks(path, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }

    @Override
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> out = new TreeMap<>();
        for (Path pack : packs) {
            for (String namespace : namespacesOf(pack)) {
                Path dir = pack.resolve(namespace).resolve(path);
                if (!Files.isDirectory(dir)) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(dir)) {
                    files.filter(Files::isRegularFile).forEach(file -> {
                        String rel = pack.resolve(namespace).relativize(file).toString().replace('\\', '/');
                        ResourceLocation id = ResourceLocation.m_214293_(namespace, rel);
                        if (id != null && filter.test(id)) {
                            out.computeIfAbsent(id, k -> new ArrayList<>()).add(resource(pack, file));
                        }
                    });
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return out;
    }

    private static Set<String> namespacesOf(Path pack) {
        Set<String> out = new TreeSet<>();
        try (Stream<Path> children = Files.list(pack)) {
            children.filter(Files::isDirectory).forEach(p -> {
                String name = p.getFileName().toString().replace("/", "");
                if (ResourceLocation.m_214293_(name, "x") != null) {
                    out.add(name);
                }
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    @Override
    public String toString() {
        return "ClasspathResourceManager[" + root + ", " + packs + "]";
    }
}
