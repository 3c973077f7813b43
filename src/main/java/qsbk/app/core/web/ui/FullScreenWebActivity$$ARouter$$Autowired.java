/*
 * Copies the url, title and timeout intent extras of a FullScreenWebActivity into its injected
 * fields, using the same keys that launch writes.
 */
package qsbk.app.core.web.ui;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class FullScreenWebActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FullScreenWebActivity substitute = (FullScreenWebActivity)target;
    substitute.injectUrl = substitute.getIntent().getStringExtra("url");
    substitute.injectTitle = substitute.getIntent().getStringExtra("title");
    // A missing timeout extra keeps the field's current value, which is 0 unless it was set
    // earlier.
    substitute.injectTimeout = substitute.getIntent().getLongExtra("timeout", substitute.injectTimeout);
  }
}
