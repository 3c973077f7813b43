/*
 * Builds the fixed item list for the beauty group or the reshape group on its first request and
 * reuses it later, so every caller gets the same list and the same ComposerNode objects. The group
 * is picked from the high 16 bits of the type, and any other group gets an empty list. Each item
 * pairs a title and icon with a node made of an id (carrying its group in the same high bits), a
 * node name and a key. The off item of each group has id -1 and an empty name and key.
 */
package qsbk.app.live.beauty.option.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.beauty.option.BeautyItemProvider;
import qsbk.app.live.byteDance.model.BeautyItem;
import qsbk.app.live.byteDance.model.ComposerNode;

/**
 * The beauty options of the panel: face beauty (type 0x10000: smooth, whiten, sharpen) and face
 * reshape (type 0x20000: slim face, big eyes, ...). Each item adjusts one value of the beauty or
 * reshape node in the compose directory; the first item of each type turns the type off.
 */
public class DefaultBeautyItemProvider extends BeautyItemProvider {

    /**
     * Group values sit in the high 16 bits, so an item id masks back to its group: 0x10200 &
     * 0xffff0000 = 0x10000.
     */
    public static final int TYPE_BEAUTY_FACE = 0x10000;
    public static final int TYPE_BEAUTY_RESHAPE = 0x20000;

    private static final String NODE_BEAUTY = "beauty_Android_live";
    private static final String NODE_RESHAPE = "reshape_live";

    /**
     * Built lazily and kept, so values set on their nodes stay with them between calls.
     */
    private List<BeautyItem> mBeautyItems;
    private List<BeautyItem> mReshapeItems;

    @Override
    public List<BeautyItem> getItems(int type) {
        // Masking drops the low bits, so a caller may pass an item id as well as a group type;
        // 0x20300 selects the reshape list.
        switch (type & 0xffff0000) {
            case TYPE_BEAUTY_FACE:
                if (mBeautyItems == null) {
                    mBeautyItems = new ArrayList<>();
                    // id -1 marks the off item; its node has no name or key.
                    mBeautyItems.add(item(R.string.beauty_off, R.drawable.beauty_off, -1, "", ""));
                    mBeautyItems.add(item(R.string.beauty_smooth, R.drawable.beauty_smooth, 0x10100, NODE_BEAUTY, "smooth"));
                    mBeautyItems.add(item(R.string.beauty_whiten, R.drawable.beauty_whiten, 0x10200, NODE_BEAUTY, "whiten"));
                    mBeautyItems.add(item(R.string.beauty_sharp, R.drawable.beauty_sharp, 0x10300, NODE_BEAUTY, "sharp"));
                }
                return mBeautyItems;
            case TYPE_BEAUTY_RESHAPE:
                if (mReshapeItems == null) {
                    mReshapeItems = new ArrayList<>();
                    mReshapeItems.add(item(R.string.beauty_off, R.drawable.beauty_off, -1, "", ""));
                    mReshapeItems.add(item(R.string.reshape_face_overall, R.drawable.reshape_face_overall, 0x20100, NODE_RESHAPE, "Internal_Deform_Overall"));
                    mReshapeItems.add(item(R.string.reshape_eye, R.drawable.reshape_eye, 0x20200, NODE_RESHAPE, "Internal_Deform_Eye"));
                    mReshapeItems.add(item(R.string.reshape_face_cut, R.drawable.reshape_face_cut, 0x20300, NODE_RESHAPE, "Internal_Deform_CutFace"));
                    mReshapeItems.add(item(R.string.reshape_face_small, R.drawable.reshape_face_small, 0x20400, NODE_RESHAPE, "Internal_Deform_Face"));
                    mReshapeItems.add(item(R.string.reshape_cheek, R.drawable.reshape_cheek, 0x20500, NODE_RESHAPE, "Internal_Deform_Zoom_Cheekbone"));
                    mReshapeItems.add(item(R.string.reshape_jaw, R.drawable.reshape_jaw, 0x20600, NODE_RESHAPE, "Internal_Deform_Zoom_Jawbone"));
                    mReshapeItems.add(item(R.string.reshape_nose_lean, R.drawable.reshape_nose_lean, 0x20700, NODE_RESHAPE, "Internal_Deform_Nose"));
                    mReshapeItems.add(item(R.string.reshape_chin, R.drawable.reshape_chin, 0x20900, NODE_RESHAPE, "Internal_Deform_Chin"));
                    mReshapeItems.add(item(R.string.reshape_forehead, R.drawable.reshape_forehead, 0x20A00, NODE_RESHAPE, "Internal_Deform_Forehead"));
                    mReshapeItems.add(item(R.string.reshape_mouth_zoom, R.drawable.reshape_mouth_zoom, 0x20C00, NODE_RESHAPE, "Internal_Deform_ZoomMouth"));
                }
                return mReshapeItems;
            default:
                // The shared empty list is immutable, so callers must not add to it.
                return Collections.emptyList();
        }
    }

    /**
     * The title is read as a string once, when the list is built.
     */
    private static BeautyItem item(int title, int icon, int id, String node, String key) {
        return new BeautyItem(AppHelper.getString(title), icon, new ComposerNode(id, node, key));
    }
}
