/*
 * Sets FeedActivity's mVideoId from the "videoId" long extra through ARouter's inject, and keeps
 * the field's current value when the extra is absent.
 */
package qsbk.app.remix.ui.feed;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class FeedActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FeedActivity substitute = (FeedActivity)target;
    substitute.mVideoId = substitute.getIntent().getLongExtra("videoId", substitute.mVideoId);
  }
}
