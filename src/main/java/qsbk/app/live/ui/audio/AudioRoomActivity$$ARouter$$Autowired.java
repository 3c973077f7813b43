/*
 * Copies intent extras into the routed audio room activity's public fields when ARouter injection
 * runs on it. "from" falls back to the field's current value. "userId", "next" and "url" are read
 * as strings and are null when absent.
 */
package qsbk.app.live.ui.audio;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AudioRoomActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AudioRoomActivity substitute = (AudioRoomActivity)target;
    substitute.from = substitute.getIntent().getIntExtra("from", substitute.from);
    substitute.mLiveUserId = substitute.getIntent().getStringExtra("userId");
    substitute.mTempNext = substitute.getIntent().getStringExtra("next");
    substitute.mTempUrl = substitute.getIntent().getStringExtra("url");
  }
}
