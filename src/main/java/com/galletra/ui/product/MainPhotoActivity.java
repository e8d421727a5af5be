/*
 * Empty activity that takes all of its behaviour from BaseActivity.
 */
package com.galletra.ui.product;

import com.galletra.ui.base.BaseActivity;

public class MainPhotoActivity extends BaseActivity {

}
