/*
 * Copies CorpWebViewActivity's router arguments from its launching intent. The "url" extra goes
 * into the url field and the "navigateBar" extra into navigationBar. It runs when the activity
 * calls ARouter.getInstance().inject(this).
 */
package com.selvetix.group.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.selvetix.group.leoma.model.NavigationBarModel;

public class CorpWebViewActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a CorpWebViewActivity, or the cast throws ClassCastException.
    CorpWebViewActivity substitute = (CorpWebViewActivity)target;
    substitute.url = substitute.getIntent().getStringExtra("url");
    // A missing extra leaves the field null; a serializable of another type under "navigateBar"
    // fails the cast.
    substitute.navigationBar = (NavigationBarModel)substitute.getIntent().getSerializableExtra("navigateBar");
  }
}
