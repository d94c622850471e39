package analytics.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.Logger;
import experiment.ExperimentVariant;

/**
 * The A/B store: the experiment list last fetched from the server, kept in one JSON file
 * ({"experiments":[{"experimentId","versionId","variables":{...}}]}). Variables asked for but not
 * set by any experiment are remembered as "default" for the rest of the run, so the app gets its
 * own default value without asking again.
 */
public class DiskCache {
    private static final String TAG = "DA.DiskCache";
    /**
     * Stored in place of a value for keys that no experiment sets.
     */
    private static final Object DEFAULT_MARKER = new Object();

    private final File file;
    private final List<ExperimentVariant> experiments = new ArrayList<>();
    private final Set<String> defaults = new HashSet<>();
    private boolean loaded = false;

    public DiskCache(String path) {
        this.file = new File(path);
    }

    public synchronized void loadFromDisk() {
        experiments.clear();
        loaded = true;
        if (!file.exists()) {
            return;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            parse(new String(bytes, 0, read, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.logWarning(TAG, "cannot read " + file + ": " + e);
        }
    }

    private void parse(String json) throws Exception {
        JSONArray list = new JSONObject(json).optJSONArray("experiments");
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Map<String, Object> variables = new HashMap<>();
            JSONObject vars = item.optJSONObject("variables");
            if (vars != null) {
                Iterator<String> keys = vars.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    variables.put(key, vars.get(key));
                }
            }
            experiments.add(new ExperimentVariant(item.optString("experimentId"), item.optString("versionId"), variables));
        }
    }

    /**
     * Replaces the stored list with the server's answer and writes it to disk.
     */
    public synchronized void save(String json) {
        try {
            new JSONObject(json);
            experiments.clear();
            parse(json);
            loaded = true;
            defaults.clear();
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Logger.logWarning(TAG, "cannot store experiments: " + e);
        }
    }

    public synchronized void clear() {
        experiments.clear();
        defaults.clear();
        file.delete();
    }

    private void ensureLoaded() {
        if (!loaded) {
            loadFromDisk();
        }
    }

    public synchronized ExperimentVariant findExperiment(String key) {
        ensureLoaded();
        for (ExperimentVariant experiment : experiments) {
            if (experiment.getVariables().containsKey(key)) {
                return experiment;
            }
        }
        return null;
    }

    /**
     * The value an experiment sets for key, the default marker for a key marked default, or null
     * when nothing is known yet.
     */
    public synchronized Object getVariable(String key) {
        ExperimentVariant experiment = findExperiment(key);
        if (experiment != null) {
            return experiment.getVariables().get(key);
        }
        return defaults.contains(key) ? DEFAULT_MARKER : null;
    }

    public synchronized void markDefault(String key) {
        defaults.add(key);
    }

    public boolean isDefault(Object value) {
        return value == DEFAULT_MARKER;
    }

    /**
     * All experiment variables, values as text.
     */
    public synchronized Map<String, String> getVariables() {
        ensureLoaded();
        Map<String, String> result = new HashMap<>();
        for (ExperimentVariant experiment : experiments) {
            for (Map.Entry<String, Object> entry : experiment.getVariables().entrySet()) {
                result.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return result;
    }
}
