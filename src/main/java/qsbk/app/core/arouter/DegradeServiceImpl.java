/*
 * ARouter degradation service: when a route cannot be found, it logs the postcard and records a
 * "router_lost" statistics event carrying the requested URI, and its init only logs that it is
 * ready.
 */
package qsbk.app.core.arouter;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.DegradeService;

import app.core.stat.StatManager;
import qsbk.app.core.utils.RemixLogger;

@Route(path = "/mremix/service/degrade")
public class DegradeServiceImpl implements DegradeService {
    @Override
    public void onLost(Context context, Postcard postcard) {
        RemixLogger.d("ARouter::", "ARouter degrade service onLost " + postcard);
        StatManager.onEvent("router_lost", postcard.getUri());
    }

    @Override
    public void init(Context context) {
        RemixLogger.d("ARouter::", "ARouter init degrade service over");
    }
}
