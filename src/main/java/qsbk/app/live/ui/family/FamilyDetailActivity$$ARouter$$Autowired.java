/*
 * Copies the "familyId" intent extra into a FamilyDetailActivity's mFamilyId field when the router
 * injects it, keeping the field's current value as the fallback.
 */
package qsbk.app.live.ui.family;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class FamilyDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FamilyDetailActivity substitute = (FamilyDetailActivity) target;
    // The field's own value is the default, so a missing extra leaves it unchanged and does not
    // reset it to zero.
    substitute.mFamilyId = substitute.getIntent().getLongExtra("familyId", substitute.mFamilyId);
  }
}
