/*
 * Registers the router path "/Business/CarServiceActivity" for a screen that adds nothing to
 * BaseCorpActivity and sets no content view of its own.
 */
package com.selvetix.group.ui.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/Business/CarServiceActivity")
public class CarServiceActivity extends BaseCorpActivity {

}
