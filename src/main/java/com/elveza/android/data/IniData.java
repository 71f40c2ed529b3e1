package com.elveza.android.data;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The text of an ini file, read into its sections: each section by its header as written
 * ({@code "[name]"}) to its {@code key=value} lines. Blank lines and lines starting with
 * {@code #} or {@code ;} are skipped.
 */
public class IniData implements Serializable {

    private final LinkedHashMap<String, LinkedHashMap<String, String>> sections = new LinkedHashMap<>();

    public static IniData fromString(String text) {
        IniData data = new IniData();
        LinkedHashMap<String, String> section = null;
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                section = new LinkedHashMap<>();
                data.sections.put(line, section);
            } else if (section != null && line.indexOf('=') > 0) {
                int eq = line.indexOf('=');
                section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return data;
    }

    /** The lines of a section, by its header ({@code "[name]"}), or null. */
    public Map<String, String> getSection(String header) {
        return sections.get(header);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, LinkedHashMap<String, String>> section : sections.entrySet()) {
            text.append(section.getKey()).append('\n');
            for (Map.Entry<String, String> line : section.getValue().entrySet()) {
                text.append(line.getKey()).append('=').append(line.getValue()).append('\n');
            }
        }
        return text.toString();
    }
}
