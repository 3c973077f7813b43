/*
 * Injects the ARouter "tab" route parameter into BagActivity by reading it as an int extra from
 * the activity's launch Intent.
 */
package qsbk.app.live.ui.bag;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BagActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  @SuppressWarnings("ConstantConditions")
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BagActivity substitute = (BagActivity)target;
    // When the extra is absent, the field's current value is kept as the default.
    substitute.mSelectedTab = substitute.getIntent().getIntExtra("tab", substitute.mSelectedTab);
  }
}
