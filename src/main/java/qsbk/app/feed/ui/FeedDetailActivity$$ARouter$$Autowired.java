/*
 * Fills an ARouter-routed FeedDetailActivity's mFeedId from the launching intent's "id" long extra
 * when ARouter injects the target.
 */
package qsbk.app.feed.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class FeedDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FeedDetailActivity substitute = (FeedDetailActivity)target;
    // The field's current value is the default, so a missing "id" extra leaves mFeedId unchanged.
    substitute.mFeedId = substitute.getIntent().getLongExtra("id", substitute.mFeedId);
  }
}
