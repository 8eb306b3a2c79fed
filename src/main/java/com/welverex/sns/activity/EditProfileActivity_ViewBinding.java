/*
 * Connects EditProfileActivity's view fields to its inflated layout and sends clicks on the avatar
 * container and the save button to onViewClicked. The constructor looks up each required view in
 * source and assigns it to the target. unbind reverses this by clearing the fields and both click
 * listeners, and it may run only once.
 */
package com.welverex.sns.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welverex.sns.R;
import com.welverex.sns.view.CircleImageView;

public class EditProfileActivity_ViewBinding implements Unbinder {
  private EditProfileActivity target;

  /**
   * Kept only so that unbind can remove the listener from the avatar container; view2131296436
   * does the same for the save button.
   */
  private View view2131297308;

  private View view2131296436;

  @UiThread
  public EditProfileActivity_ViewBinding(final EditProfileActivity target, View source) {
    this.target = target;

    View view;
    target.headImg = Utils.findRequiredViewAsType(source, R.id.head_img, "field 'headImg'", CircleImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_head_contain, "field 'rlHeadContain' and method 'onViewClicked'");
    target.rlHeadContain = Utils.castView(view, R.id.rl_head_contain, "field 'rlHeadContain'", RelativeLayout.class);
    view2131297308 = view;
    // Both listeners are debounced and pass the clicked view on, so onViewClicked picks the action
    // by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etNickName = Utils.findRequiredViewAsType(source, R.id.et_nick_name, "field 'etNickName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onViewClicked'");
    target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", TextView.class);
    view2131296436 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfileActivity target = this.target;
    // target also acts as the bound flag: a second unbind finds it null and throws instead of
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headImg = null;
    target.rlHeadContain = null;
    target.etNickName = null;
    target.btnSave = null;

    view2131297308.setOnClickListener(null);
    view2131297308 = null;
    view2131296436.setOnClickListener(null);
    view2131296436 = null;
  }
}
