/*
 * Fills the routed fields of GuardActivity from its launching intent. A missing "showMode" extra
 * keeps the field's current value, while a missing "userId" sets the field to null.
 */
package qsbk.app.live.ui.guard;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class GuardActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    GuardActivity substitute = (GuardActivity)target;
    substitute.mShowMode = substitute.getIntent().getIntExtra("showMode", substitute.mShowMode);

    substitute.userId = substitute.getIntent().getStringExtra("userId");
  }
}
