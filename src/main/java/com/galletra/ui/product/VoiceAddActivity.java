/*
 * Declares an activity that adds no members to BaseActivity.
 */
package com.galletra.ui.product;

import com.galletra.ui.base.BaseActivity;

public class VoiceAddActivity extends BaseActivity {
}
