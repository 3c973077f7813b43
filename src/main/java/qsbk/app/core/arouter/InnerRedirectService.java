/*
 * Opens an in-app page chosen by redirect type and its parameters.
 */
package qsbk.app.core.arouter;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 内跳转服务：按跳转类型和参数打开应用内页面（实现在直播模块，路径 /lremix/service/inner/redirect）
 */
public interface InnerRedirectService extends IProvider {
    void innerRedirect(int type, String jumpParams);
}
