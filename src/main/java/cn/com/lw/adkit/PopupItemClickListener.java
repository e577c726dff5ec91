/*
 * On a click on any item of the attached adapter view, hides the owner's gallery if it is showing;
 * the position and id are not read.
 */
package cn.com.lw.adkit;

import android.view.View;
import android.widget.AdapterView;

class PopupItemClickListener implements AdapterView.OnItemClickListener {
  final AppDetailView owner;

  PopupItemClickListener(AppDetailView appDetailView) {
    owner = appDetailView;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (owner.gallery.getVisibility() == View.VISIBLE) {
      owner.gallery.setVisibility(View.GONE);
    }
  }

}
