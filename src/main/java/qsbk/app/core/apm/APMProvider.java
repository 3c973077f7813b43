package qsbk.app.core.apm;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * The performance-monitoring service, found through ARouter.
 */
public interface APMProvider extends IProvider {
    void executeKOOM();
}
