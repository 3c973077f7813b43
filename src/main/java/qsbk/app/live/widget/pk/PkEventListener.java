/*
 * Callbacks through which the PK dialogs report the user's choices (invite, cancel invite, accept,
 * reject, random match and its cancellation) and ask the host to show the PK list, waiting or
 * matching state.
 */
package qsbk.app.live.widget.pk;

import qsbk.app.live.model.PkAnchor;

public interface PkEventListener {
    void onPKRandomMatchRequest(boolean random);
    void onPKReject(PkAnchor anchor);//拒绝
    void onPKAccept(PkAnchor anchor);//同意
    void onPkMatchAction(int from, PkAnchor anchor);
    void onPkMatchRequestPost(PkAnchor anchor);//发起连麦pk邀请
    void onPkMatchCancelPost(PkAnchor anchor);//取消连麦pk邀请
    void onPkRandomMatchCancel(boolean showToast);//随机匹配取消
    void onPKTimeInit(int gameTime, int punishTime, boolean broadcast);
    void showPkListDialog(long pkId);
    void showPkWaiting(long secondUntilFinished, PkAnchor anchor);
    void showPkMatching();
}
