/*
 * On ARouter injection, copies the userId, from and type string extras from the target activity's
 * launch intent into its matching public fields; a missing extra leaves its field null. It also
 * looks up the SerializationService.
 */
package qsbk.app.remix.ui.user;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class UserListActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    UserListActivity substitute = (UserListActivity)target;
    substitute.userId = substitute.getIntent().getStringExtra("userId");
    substitute.mFrom = substitute.getIntent().getStringExtra("from");
    substitute.mType = substitute.getIntent().getStringExtra("type");
  }
}
