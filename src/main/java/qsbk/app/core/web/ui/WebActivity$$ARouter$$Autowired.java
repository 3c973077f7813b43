/*
 * Copies the url, title and timeout extras of the launching Intent into a WebActivity's public
 * fields.
 */
package qsbk.app.core.web.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WebActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WebActivity substitute = (WebActivity)target;
    substitute.url = substitute.getIntent().getStringExtra("url");
    substitute.title = substitute.getIntent().getStringExtra("title");
    // The field's current value serves as the default, so a missing timeout extra leaves it
    // unchanged.
    substitute.timeout = substitute.getIntent().getLongExtra("timeout", substitute.timeout);
  }
}
