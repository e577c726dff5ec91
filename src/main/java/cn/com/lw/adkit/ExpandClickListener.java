package cn.com.lw.adkit;

import android.view.View;

import cn.com.lw.adk.c.BitmapDrawables;

class ExpandClickListener implements View.OnClickListener {
  final AppDetailView owner;

  ExpandClickListener(AppDetailView appDetailView) {
    owner = appDetailView;
  }

  @Override
  public void onClick(View v) {
    if (owner.ready){
      owner.moreButton.setBackgroundDrawable(BitmapDrawables.getDrawable(owner.context, 6));
      owner.introView.setMaxLines(5);
    }else{
      owner.moreButton.setBackgroundDrawable(BitmapDrawables.getDrawable(owner.context, 28));
      owner.introView.setMaxLines(Integer.MAX_VALUE);
    }
    owner.ready = !owner.ready;
  }
}
