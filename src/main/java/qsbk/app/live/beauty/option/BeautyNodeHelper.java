/*
 * Abstract contract for managing composer nodes keyed by integer ids: removing the entries of one
 * type from node, progress and type maps, seeding default nodes, flattening nodes into path
 * strings and reporting whether a type carries an intensity.
 */
package qsbk.app.live.beauty.option;

import java.util.Map;

import qsbk.app.live.byteDance.base.BasePresenter;
import qsbk.app.live.byteDance.base.BaseView;
import qsbk.app.live.byteDance.model.ComposerNode;

public abstract class BeautyNodeHelper extends BasePresenter<BaseView> {
    public abstract float getDefaultValue(int type);

    public abstract void removeNodesOfType(Map<Integer, ComposerNode> map, int type);

    public abstract void removeProgressInMap(Map<Integer, Float> map, int type);

    public abstract void removeTypeInMap(Map<Integer, Integer> map, int type);

    public abstract void generateDefaultBeautyNodes(Map<Integer, ComposerNode> map);

    public abstract String[] generateComposerNodes(Map<Integer, ComposerNode> map);

    public abstract boolean hasIntensity(int type);
}
