/*
 * On ARouter injection, fills the target's mUserId from the long userId extra, keeping the field's
 * current value when the extra is absent. It fills mFrom from the from string extra and looks up
 * the SerializationService.
 */
package qsbk.app.remix.ui.user;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class UserPageActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    UserPageActivity substitute = (UserPageActivity)target;
    substitute.mUserId = substitute.getIntent().getLongExtra("userId", substitute.mUserId);
    substitute.mFrom = substitute.getIntent().getStringExtra("from");
  }
}
