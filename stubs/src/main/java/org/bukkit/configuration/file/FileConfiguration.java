// Stand-in of the Bukkit/Paper server API, written for TeldetroStaff: a YAML file read into nested sections, whose
// paths are joined with dots, with defaults that copyDefaults writes into the file on save.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Keeps the whole file as nested maps under one root that lookups and set walk by dot-split keys;
 * unlike Bukkit, where FileConfiguration is abstract, this class loads itself and logs nothing
 * when the YAML is bad.
 */
public class FileConfiguration {
    public class Options {
        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }

    private final Map<String, Object> root;
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private boolean copyDefaults;

    private FileConfiguration(Map<String, Object> root) {
        this.root = root;
    }

    /** An empty configuration when the file is missing or a YAML error is in it. */
    public static FileConfiguration load(File file) {
        try {
            Map<String, Object> root = file.exists() ? new Yaml().load(Files.readString(file.toPath())) : null;
            return new FileConfiguration(root != null ? root : new LinkedHashMap<>());
        } catch (IOException | RuntimeException e) {
            return new FileConfiguration(new LinkedHashMap<>());
        }
    }

    @SuppressWarnings("unchecked")
    private Object find(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> section ? ((Map<String, Object>) section).get(key) : null;
        }
        return value != null ? value : defaults.get(path);
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = find(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path) {
        return find(path) instanceof Number number ? number.intValue() : 0;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            section = (Map<String, Object>) section.compute(keys[i],
                (key, old) -> old instanceof Map<?, ?> ? old : new LinkedHashMap<String, Object>());
        }
        // A null value stays in the map and is saved as null, whereas Bukkit removes the key.
        section.put(keys[keys.length - 1], value);
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public Options options() {
        return new Options();
    }

    public void save(File file) throws IOException {
        if (copyDefaults) {
            defaults.forEach((path, value) -> set(path, find(path)));
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.createDirectories(file.getParentFile().toPath());
        Files.writeString(file.toPath(), new Yaml(options).dump(root));
    }
}
