/*
 * Posts a notification that opens actionPath when tapped.
 */
package qsbk.app.core.arouter;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 通知栏服务：显示一条通知，点击后打开 actionPath（实现在应用壳，路径 /aremix/service/notification）
 */
public interface NotificationService extends IProvider {
    void notify(String content, String actionPath);
}
