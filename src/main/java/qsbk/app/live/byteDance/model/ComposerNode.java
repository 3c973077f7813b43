package qsbk.app.live.byteDance.model;

/**
 * One adjustable node of the beauty composer: its id (type in the high 16 bits), the node's
 * resource path under the compose directory, the key of the value in that node, and the value
 * (0 to 1).
 */
public class ComposerNode {
    private final int id;
    private final String node;
    private final String key;
    private float value;

    public ComposerNode(int id, String node, String key) {
        this(id, node, key, 0f);
    }

    public ComposerNode(int id, String node, String key, float value) {
        this.id = id;
        this.node = node;
        this.key = key;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getNode() {
        return node;
    }

    public String getKey() {
        return key;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
