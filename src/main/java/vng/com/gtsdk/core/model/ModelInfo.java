package vng.com.gtsdk.core.model;

/**
 * A model saved by Utils.saveModel as its toJson() and loaded back through its (String)
 * constructor.
 */
public abstract class ModelInfo {
    public ModelInfo() {
    }

    /**
     * Ignores dto. Subclasses parse it in their own constructor.
     */
    public ModelInfo(String dto) {
    }

    public abstract String toJson();
}
