// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfiguration): reading and writing the
// sections as YAML is handed on to SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists()) {
			try {
				config.loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			} catch (IOException e) {
				// A read failure throws here, whereas Bukkit's loadConfiguration logs the error
				// and returns the configuration empty.
				throw new IllegalStateException("Cannot load " + file, e);
			}
		}
		return config;
	}

	/** Reads the values, and the header from the comment lines that open the text. */
	public void loadFromString(String text) {
		StringBuilder header = new StringBuilder();
		for (String line : text.split("\n")) {
			if (!line.startsWith("#")) {
				break;
			}
			header.append(header.length() > 0 ? "\n" : "").append(line.replaceFirst("^# ?", ""));
		}
		if (header.length() > 0) {
			options().header(header.toString());
		}
		Object root = new Yaml().load(text);
		// A root that is not a map is silently ignored here, unlike Bukkit, which throws
		// InvalidConfigurationException("Top level is not a Map.").
		if (root instanceof Map) {
			fill(this, (Map<?, ?>) root);
		}
	}

	private static void fill(ConfigurationSection section, Map<?, ?> map) {
		for (Map.Entry<?, ?> e : map.entrySet()) {
			String key = String.valueOf(e.getKey());
			if (e.getValue() instanceof Map) {
				fill(section.createSection(key), (Map<?, ?>) e.getValue());
			} else if (e.getValue() != null) {
				section.set(key, e.getValue());
			}
		}
	}

	private static Map<String, Object> toMap(ConfigurationSection section) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (String key : section.getKeys(false)) {
			Object val = section.get(key);
			map.put(key, val instanceof ConfigurationSection ? toMap((ConfigurationSection) val) : val);
		}
		return map;
	}

	public String saveToString() {
		DumperOptions dump = new DumperOptions();
		dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		dump.setAllowUnicode(true);
		dump.setIndent(2);
		StringBuilder text = new StringBuilder();
		if (options().header() != null && options().copyHeader()) {
			for (String line : options().header().split("\n")) {
				text.append("# ").append(line).append('\n');
			}
		}
		Map<String, Object> map = toMap(this);
		if (!map.isEmpty()) {
			text.append(new Yaml(dump).dump(map));
		}
		return text.toString();
	}

	@Override
	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
	}
}
