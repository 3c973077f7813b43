/*
 * Immutable value object for one beauty-effect request: an effect type code from the EFFECT_
 * constants plus whichever payload that request needs, such as a resource path, a key with a float
 * value, or an array of composer node paths. Each constructor fills only its own subset of fields
 * and there are no setters, so the getters for fields a constructor did not set return null or 0.
 */
package qsbk.app.live.beauty;

public class EffectParam {

    public static final int EFFECT_FILTER = 0x01;
    public static final int EFFECT_SET_FILTER_IDENSITY = 0x02;
    public static final int EFFECT_SET_BEAUTY_PARAM = 0x03;
    public static final int EFFECT_SET_SHAPE = 0x04;
    public static final int EFFECT_SET_NODES = 0x05;
    public static final int EFFECT_STICKER = 0x06;
    public static final int EFFECT_UPDATE_VALUE = 0x07;

    public EffectParam(int effectType, String resourcePath, String key, float effectValue) {
        this.mEffectType = effectType;
        this.mResourcePath = resourcePath;
        this.mEffectValue = effectValue;
        this.mKey = key;
    }

    /**
     * Nodes-only form: value stays 0.0f, and path and key stay null.
     */
    public EffectParam(int effectType, String[] nodes) {
        this.mEffectType = effectType;
        this.mComposerNodes = nodes;
    }

    public String[] getComposerNodes() {
        return mComposerNodes;
    }

    private String[] mComposerNodes;

    /**
     * Value-only form: path, key and nodes all stay null.
     */
    public EffectParam(int effectType, float effectValue) {
        this.mEffectType = effectType;
        this.mEffectValue = effectValue;
    }

    public EffectParam(int effectType, String resourcePath) {
        this.mEffectType = effectType;
        this.mResourcePath = resourcePath;
    }

    public int getEffectType() {
        return mEffectType;
    }

    private int mEffectType;

    public float getEffectValue() {
        return mEffectValue;
    }

    private String mKey;

    public String getKey() {
        return mKey;
    }

    private float mEffectValue;

    public String getResourcePath() {
        return mResourcePath;
    }

    private String mResourcePath;


}
