/*
 * Copies the "from" intent extra into MessageDrawerActivity.mFrom when ARouter injects that
 * activity, after looking up the router's SerializationService.
 */
package qsbk.app.remix.ui.message;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class MessageDrawerActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MessageDrawerActivity substitute = (MessageDrawerActivity)target;
    // The target must be a MessageDrawerActivity, or the cast fails.
    substitute.mFrom = substitute.getIntent().getStringExtra("from");
  }
}
