package experiment;

import java.util.HashMap;
import java.util.Map;

/**
 * One A/B experiment the device takes part in: its id, the version (group) it was put in, and
 * the variable values that version sets.
 */
public class ExperimentVariant {
    private final String experimentId;
    private final String versionId;
    private final Map<String, Object> variables;

    public ExperimentVariant(String experimentId, String versionId, Map<String, Object> variables) {
        this.experimentId = experimentId;
        this.versionId = versionId;
        this.variables = variables != null ? variables : new HashMap<String, Object>();
    }

    public String getExperimentId() {
        return experimentId;
    }

    public String getVersionId() {
        return versionId;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }
}
