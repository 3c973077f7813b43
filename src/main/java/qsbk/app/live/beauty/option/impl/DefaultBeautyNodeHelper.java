/*
 * Default composer-node rules, treating the high 16 bits of every node id as its type group, so id
 * 0x20700 belongs to group 0x20000. A fixed table of default intensities seeds the node map
 * through generateDefaultBeautyNodes, which pulls face and reshape items from a lazily created
 * DefaultBeautyItemProvider. generateComposerNodes later flattens that map into a de-duplicated
 * array of node paths. The remove methods clear every entry of one group from the node, progress
 * and type maps.
 */
package qsbk.app.live.beauty.option.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.beauty.option.BeautyItemProvider;
import qsbk.app.live.beauty.option.BeautyNodeHelper;
import qsbk.app.live.byteDance.model.BeautyItem;
import qsbk.app.live.byteDance.model.ComposerNode;

public class DefaultBeautyNodeHelper extends BeautyNodeHelper {

    /**
     * Created on the first generateDefaultBeautyNodes call, attached to this helper's view at that
     * moment, and reused afterwards.
     */
    private BeautyItemProvider mItemGet;
    /**
     * Unmodifiable after the static block; ids absent from it read as 0.0f through getDefaultValue
     * and are never seeded by generateDefaultBeautyNodes.
     */
    private static final Map<Integer, Float> DEFAULT_VALUE;

    static {
        // key: composer node id, type in the high 16 bits
        Map<Integer, Float> defaultValueMap = new HashMap<>();
        defaultValueMap.put(0x10100, 0.5f);
        defaultValueMap.put(0x10200, 0.4f);
        defaultValueMap.put(0x10300, 0.6f);
        defaultValueMap.put(0x21100, 0.0f);
        defaultValueMap.put(0x21200, 0.0f);
        defaultValueMap.put(0x21300, 0.0f);
        defaultValueMap.put(0x21400, 0.0f);
        defaultValueMap.put(0x20100, 0.2f);
        defaultValueMap.put(0x20300, 0.0f);
        defaultValueMap.put(0x20400, 0.0f);
        defaultValueMap.put(0x20200, 0.3f);
        defaultValueMap.put(0x20B00, 0.0f);
        defaultValueMap.put(0x20500, 0.0f);
        defaultValueMap.put(0x20600, 0.0f);
        defaultValueMap.put(0x20700, 0.15f);
        defaultValueMap.put(0x20800, 0.0f);
        defaultValueMap.put(0x20900, 0.0f);
        defaultValueMap.put(0x20A00, 0.0f);
        defaultValueMap.put(0x20C00, 0.0f);
        defaultValueMap.put(0x20D00, 0.0f);
        defaultValueMap.put(0x20E00, 0.0f);
        defaultValueMap.put(0x20F00, 0.0f);
        defaultValueMap.put(0x21000, 0.0f);
        defaultValueMap.put(0x30100, 0.0f);
        defaultValueMap.put(0x30200, 0.0f);
        defaultValueMap.put(0x60100, 0.5f);
        defaultValueMap.put(0x60500, 0.0f);
        defaultValueMap.put(0x60200, 0.0f);
        defaultValueMap.put(0x60800, 0.0f);
        defaultValueMap.put(0x60700, 0.0f);
        defaultValueMap.put(0x60600, 0.0f);
        defaultValueMap.put(0x60400, 0.6f);
        defaultValueMap.put(0x50000, 0.5f);

        DEFAULT_VALUE = Collections.unmodifiableMap(defaultValueMap);
    }

    @Override
    public void removeNodesOfType(Map<Integer, ComposerNode> nodes, int type) {
        // (int)0xffff_0000L has the int bit pattern 0xffff0000, so type 0x20305 masks to 0x20000
        // and every node whose id also masks to 0x20000 is removed.
        int makeFlag = (int) 0xffff_0000L;
        int myFlag = type & makeFlag;
        removeNodesWithMakAndType(nodes, makeFlag, myFlag);
    }

    @Override
    public void removeProgressInMap(Map<Integer, Float> cons, int type) {
        int max = (int) 0xffff_0000L;
        // Matching keys are collected first and removed afterwards, so the key set is not modified
        // while it is being iterated.
        List<Integer> nodesToDelete = new ArrayList<>(cons.size());
        for (Integer it : cons.keySet()) {
            int node = it;
            // type is compared unmasked, so only a group value with zero low 16 bits, such as
            // 0x20000, can match; 0x20305 would match nothing.
            if ((node & max) == type) {
                nodesToDelete.add(node);
            }
        }
        for (Integer node : nodesToDelete) {
            cons.remove(node);
        }
    }

    @Override
    public void removeTypeInMap(Map<Integer, Integer> typeMap, int type) {
        int max = (int) 0xffff_0000L;
        List<Integer> typesToDelete = new ArrayList<>(typeMap.size());
        for (Integer typeInMap : typeMap.keySet()) {
            int inner = typeInMap;
            if ((inner & max) == type) {
                typesToDelete.add(typeInMap);
            }
        }
        for (Integer t : typesToDelete) {
            typeMap.remove(t);
        }
    }

    @Override
    public void generateDefaultBeautyNodes(Map<Integer, ComposerNode> nodesMap) {
        if (mItemGet == null) {
            mItemGet = new DefaultBeautyItemProvider();
            mItemGet.attachView(getView());
        }
        List<BeautyItem> items = new ArrayList<>();
        // face beauty and reshape items
        items.addAll(mItemGet.getItems(DefaultBeautyItemProvider.TYPE_BEAUTY_FACE));
        items.addAll(mItemGet.getItems(DefaultBeautyItemProvider.TYPE_BEAUTY_RESHAPE));

        RemixLogger.d("generateDefaultBeautyNodes");

        for (BeautyItem item : items) {
            if (item.getNode().getId() == -1) {
                continue;
            }
            // Only ids listed in DEFAULT_VALUE enter the map, and their node value is first
            // overwritten from the table, e.g. id 0x20700 gets 0.15f; any existing entry with the
            // same id is replaced.
            if (DEFAULT_VALUE.containsKey(item.getNode().getId())) {
                item.getNode().setValue(DEFAULT_VALUE.get(item.getNode().getId()));
                RemixLogger.d("put composerNode id:" + item.getNode().getId());
                nodesMap.put(item.getNode().getId(), item.getNode());
            }
        }
    }

    @Override
    public String[] generateComposerNodes(Map<Integer, ComposerNode> nodesMap) {
        List<String> nodes = new ArrayList<>();
        // Several ids may share one node path; only the first occurrence in the map's iteration
        // order is kept.
        Set<String> exists = new HashSet<>();
        for (ComposerNode node : nodesMap.values()) {
            if (exists.contains(node.getNode())) {
                continue;
            }
            exists.add(node.getNode());
            // Ahead nodes are each inserted at index 0, so they end up before all others but in
            // reverse of their iteration order.
            if (isAhead(node)) {
                nodes.add(0, node.getNode());
            } else {
                nodes.add(node.getNode());
            }
        }

        return nodes.toArray(new String[0]);
    }

    @Override
    public boolean hasIntensity(int type) {
        // ~0xffff clears the low 16 bits, so type 0x20305 gives parent 0x20000 (131072).
        int parent = type & ~0xffff;
        RemixLogger.d("hasIntensity parent:" + parent + " TYPE_BEAUTY_FACE：65536 TYPE_BEAUTY_RESHAPE:131072 TYPE_BEAUTY_BODY:196608 TYPE_MAKEUP:262144 TYPE_MAKEUP_OPTION:393216");
        // The literals 196608, 262144 and 393216 are groups 0x30000, 0x40000 and 0x60000; any
        // other group, such as 0x50000, reports no intensity.
        return parent == DefaultBeautyItemProvider.TYPE_BEAUTY_FACE
                || parent == DefaultBeautyItemProvider.TYPE_BEAUTY_RESHAPE
                || parent == 196608
                || parent == 262144
                || parent == 393216;
    }

    // makeup option nodes are placed at the front of the node list
    private boolean isAhead(ComposerNode node) {
        return (node.getId() & 0xffff0000) == 393216;
    }

    /**
     * Iterator.remove lets entries be dropped during the scan without a
     * ConcurrentModificationException; a null value ends the scan early and leaves later entries
     * as they are.
     */
    private void removeNodesWithMakAndType(Map<Integer, ComposerNode> values, int makeFlag, int myFlag) {
        Iterator<Integer> it = values.keySet().iterator();
        while (it.hasNext()) {
            ComposerNode node = values.get(it.next());
            if (node == null) {
                break;
            }
            if ((node.getId() & makeFlag) == myFlag) {
                it.remove();
            }
        }
    }

    @Override
    public float getDefaultValue(int id) {
        // Unknown ids fall back to 0.0f: 0x20700 returns 0.15f, while an id missing from the table
        // returns 0.0f.
        return DEFAULT_VALUE.get(id) != null ? DEFAULT_VALUE.get(id) : 0.0f;
    }
}
